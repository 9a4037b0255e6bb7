/*
 * Static wrappers that forward to a given BaseDaoImpl. They list all rows, run a raw query, update
 * a row, insert a row, and delete all rows of a named table.
 */
package com.beltevan.meipobang.db;

import android.content.Context;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class DBUtil {

    public static <T> List<T> getlist(Context context, BaseDaoImpl<T> dataDao) {
        List<T> list = dataDao.find();
        if (list.size() <= 0) {
        }
        return list;

    }

    /**
     * sql and param go to the DAO unchanged, so each ? in sql needs a matching entry in param.
     */
    public static <T> List<T> getlist_sql(Context context, BaseDaoImpl<T> dataDao, String sql, String[] param) {
        return dataDao.rawQuery(sql, param);

    }

    /**
     * Updates an existing row instead of inserting one, so the item must already be stored.
     */
    public static <T> void savedata(Context context, BaseDaoImpl dataDao, T item) {
        dataDao.update(item);
    }

    public static <T> long insertdata(Context context, BaseDaoImpl<T> dataDao, T item) {
        int id = (int) dataDao.insert(item);
        return id;
    }

    public static void clearData(Context context, BaseDaoImpl dataDao, String tablename, String[] params) {
        // The statement has no WHERE clause, so every row of tablename is removed. tablename is
        // joined into the SQL as plain text.
        String deletesql = "delete from " + tablename;
        dataDao.execSql(deletesql, params);
    }

}
