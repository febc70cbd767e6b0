/*
 * Keeps a TableBean table that maps table names to a stored version number, with lookup by name
 * and insert-or-update.
 */
package com.xh.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class TableDbHelper {

    protected void onCreate(SQLiteDatabase db) {
        String tableSql = "Create table IF NOT EXISTS TableBean" +
                "(" +
                "id integer primary key autoincrement," +
                "tableName varchar(50)," +
                "version integer" +
                ")";
        db.execSQL(tableSql);
        // Closes the database passed in, so the caller must get a new handle before further use.
        db.close();
    }

    /**
     * 根据tableName设置版本
     */
    public void insertOrUpdate(TableBean tableBean, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("tableName", tableBean.getTableName());
        cv.put("version", tableBean.getVersion());
        // Updates when a row with this name exists, otherwise inserts; with duplicate rows the
        // update rewrites every row with that name.
        TableBean result = findByTableName(db, tableBean.getTableName());
        if (result != null) {
            db.update("TableBean", cv, "tableName = ?", new String[]{tableBean.getTableName()});
        } else {
            db.insert("TableBean", null, cv);
        }
    }

    /**
     * 根据表名字查询
     */
    public TableBean findByTableName(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.query("TableBean", null,
                "tableName = ?", new String[]{tableName},
                null, null, null, null);
        List<TableBean> results = createByCursor(cursor);
        // Returns the first matching row, or null when none match.
        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    private List<TableBean> createByCursor(Cursor cursor) {
        List<TableBean> tableBeans = new ArrayList<>();
        try {
            // Reads columns by position, relying on the order id, tableName, version from a query
            // that selects all columns; on an error the rows read so far are returned.
            while (cursor.moveToNext()) {
                TableBean tableBean = new TableBean();
                tableBean.setId(cursor.getInt(0));
                tableBean.setTableName(cursor.getString(1));
                tableBean.setVersion(cursor.getInt(2));
                tableBeans.add(tableBean);
            }
            cursor.close();
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableBeans;
    }
}
