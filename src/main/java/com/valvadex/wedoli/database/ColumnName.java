package com.valvadex.wedoli.database;

/**
 * 数据表名定义类
 * 
 * 
 */
public class ColumnName
{

    /**
     * 数据库名称
     */
    public static final String DATABASE_NAME = "wedoli";

}
