/*
 * Carries the context, name, version and lock that a BaseDbHelper subclass supplies for its
 * database.
 */
package com.xh.common.database;

import android.content.Context;

public class DbBean {
    public final Object lockObject = new Object();   //  单例的锁, 应该抽出成常量, 统一放出来
    private Context context;
    private String dbName;
    private int dbVersion;

    public DbBean(Context context, String dbName, int dbVersion) {
        // A null context throws here, before name and version are set.
        this.context = context.getApplicationContext();   //  采用application, 防止context的泄露
        this.dbName = dbName;
        this.dbVersion = dbVersion;
    }

    public Context getContext() {
        return context;
    }

    public String getDbName() {
        return dbName;
    }

    public int getDbVersion() {
        return dbVersion;
    }
}
