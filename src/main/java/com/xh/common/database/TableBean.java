/*
 * Data holder for one row: an id, a table name and its version. The two-argument constructor
 * leaves the id at 0.
 */
package com.xh.common.database;

/**
 * TableBean 表的一行：业务表名与其结构版本
 */
public class TableBean {
    private int id;
    private String tableName;
    private int version;

    public TableBean() {
    }

    public TableBean(String tableName, int version) {
        this.tableName = tableName;
        this.version = version;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
