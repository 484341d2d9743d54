/*
 * Lazily creates one shared xUtils DbUtils handle for the database named in ColumnName, with
 * transactions and debug logging on; getInstance calls initDB only while that handle is still
 * null.
 */
package com.valvadex.wedoli.database;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 数据库工具类
 * 
 * 
 */
public class DBHelp {
	private static DbUtils db;
    /**
     * 初始化数据库
     * @param context 上下文参数
     */
    public static void initDB(Context context) {
        db = DbUtils.create(context.getApplicationContext(), ColumnName.DATABASE_NAME);
        db.configAllowTransaction(true);
        db.configDebug(true);
    }

    /**
     * 获得数据库
     * @param context 上下文参数
     * @return 返回数据库对象
     */
    public static DbUtils getInstance(Context context) {
    	if(db == null)
    		initDB(context);
        return db;
    }
}
