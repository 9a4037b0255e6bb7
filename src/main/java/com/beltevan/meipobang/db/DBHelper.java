/*
 * Opens the app's SQLite database through the ahibernate helper and gives it the entity classes
 * that become its tables. DAOs pass this helper to BaseDaoImpl, which is how they all reach one
 * database file.
 */
package com.beltevan.meipobang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.beltevan.meipobang.entity.OrderInfo;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class DBHelper extends MyDBHelper {
    private static final String DBNAME = "mpb.db";
    private static final int DBVERSION = 1;
    /**
     * Every entity that a DAO here uses must appear in this list so that the helper knows about
     * its table.
     */
    private static final Class<?>[] clazz = {City.class, ResourceKV.class,ChatMessage.class,ChatToUserRecorder.class,
    OrderInfo.class};

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Class<?>[] clazz) {
        super(context, name, factory, version, clazz);
    }

    /**
     * The one-argument constructor fixes the name mpb.db, version 1 and the class list, so every
     * DAO built with it shares the same database file.
     */
    public DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }

}
