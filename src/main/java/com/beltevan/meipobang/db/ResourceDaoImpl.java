/*
 * DAO for ResourceKV rows, backed by a new DBHelper over the same database file.
 */
package com.beltevan.meipobang.db;

import android.content.Context;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class ResourceDaoImpl extends BaseDaoImpl<ResourceKV> {

    public ResourceDaoImpl(Context c) {
        super(new DBHelper(c));
    }

}
