/*
 * Base for single-table helpers that share one SQLite database per name. The constructor reuses or
 * creates, under the class lock, the DbOpenHelper and TableBean bookkeeping for that name in
 * static maps. init compares the version stored for getTableName() with the database version,
 * calls onUpdate when needed, records the new version, then calls onCreate.
 */
package com.xh.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 *  在表修改的时候更新表
 */
public abstract class BaseDbHelper {
    protected final Object LOCK_OBJECT;
    /**
     * 内存空间
     */
    protected static Map<String, DbOpenHelper> dbOpenHelperMap = new HashMap<>();
    private DbOpenHelper dbOpenHelper;

    protected static Map<String, TableDbHelper> tableDbHelperMap = new HashMap<>();
    private TableDbHelper tableDbHelper;

    /**
     * 初始化 ,应该为dbName数据库创建单例dbOpenHelper和tableDbHelper
     */
    protected BaseDbHelper() {
        //  单例的锁和数据库名字, 应该抽出成常量, 统一放出来
        DbBean dbBean = getDbBean();
        // getDbBean has already run from this constructor, before subclass field initialisers, so
        // it must not rely on them; a null bean or empty name stops construction.
        if (dbBean == null) {
            throw new IllegalArgumentException("DbBean is null");
        }
        // Taken from the bean, so only helpers given the same DbBean instance share this lock.
        LOCK_OBJECT = dbBean.lockObject;
        String dbName = dbBean.getDbName();
        if (TextUtils.isEmpty(dbName)) {
            throw new IllegalArgumentException("DbBean.DbName is null");
        }
        synchronized (BaseDbHelper.class) {
        if (!dbOpenHelperMap.containsKey(dbName)) {
            dbOpenHelperMap.put(dbName, DbOpenHelper.init(dbBean.getContext(), dbName, dbBean.getDbVersion()));
        }
        dbOpenHelper = dbOpenHelperMap.get(dbName);
        if (!tableDbHelperMap.containsKey(dbName)) {
            TableDbHelper tableDbHelper = new TableDbHelper();
            // TableDbHelper.onCreate closes the handle it receives; later callers fetch it again
            // through getWritableDatabase.
            synchronized (LOCK_OBJECT) {
                tableDbHelper.onCreate(getWritableDatabase());
            }
            tableDbHelperMap.put(dbName, tableDbHelper);
        }
        tableDbHelper = tableDbHelperMap.get(dbName);
        }
    }

    public void init() {
        synchronized (LOCK_OBJECT) {
            int[] versions = dbOpenHelper.getVersions();
            int oldVersion;
            // versions[1] is the current database version; versions[0] holds the old version only
            // if onUpgrade ran in this process, otherwise 0.
            int newVersion = versions[1];
            SQLiteDatabase db = getWritableDatabase();
            String tableName = getTableName();
            TableBean tableBean = tableDbHelper.findByTableName(db, tableName);
            if (tableBean == null) {
                tableBean = new TableBean(tableName, newVersion);
                tableDbHelper.insertOrUpdate(tableBean, db);
                oldVersion = newVersion;
            } else {
                oldVersion = tableBean.getVersion();
            }
            // Example: stored row 1 and database version 2 give onUpdate(db, 1, 2), and the row
            // becomes 2. Since versions[0] is 0 without an upgrade, this test can also pass with
            // equal versions, so onUpdate must cope with oldVersion equal to newVersion.
            if ((newVersion != oldVersion || versions[0] != versions[1]) && isTableExist(tableName)) {
                //更新表
                onUpdate(db, oldVersion, newVersion);
                tableBean.setVersion(newVersion);
                tableDbHelper.insertOrUpdate(tableBean, db);
            }
            // Fetches a fresh handle if onUpdate closed this one, so onCreate receives an open
            // database.
            if (!db.isOpen()) {
                db = getWritableDatabase();
            }
            onCreate(db);//创建表
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        return dbOpenHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return dbOpenHelper.getReadableDatabase();
    }

    protected abstract void onCreate(SQLiteDatabase db);

    protected abstract void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract String getTableName();

    protected abstract DbBean getDbBean();

    /**
     * Counts sqlite_master rows of type table with the trimmed name; an empty name or any query
     * error gives false.
     */
    public boolean isTableExist(String tableName) {
        boolean result = false;
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("BaseDbHelper", "isTableExist: e = " + e);
        }
        return result;
    }
}
