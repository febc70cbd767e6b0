/*
 * Opens a named SQLite database and records old and new version numbers when SQLiteOpenHelper
 * upgrades it; schema work is left to TableDbHelper and BaseDbHelper subclasses.
 */
package com.xh.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
    private int[] versions = new int[2];

    private DbOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.versions[1] = version;
    }

    public static DbOpenHelper init(Context context, String name, int version) {
        return new DbOpenHelper(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // getVersions returns this same array, so readers see these values.
        versions[0] = oldVersion;
        versions[1] = newVersion;
    }

    public int[] getVersions() {
        return versions;
    }
}
