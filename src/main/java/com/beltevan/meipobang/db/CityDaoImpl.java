/*
 * DAO for City rows, built on a new DBHelper over the shared app database.
 */
package com.beltevan.meipobang.db;

import android.content.Context;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class CityDaoImpl extends BaseDaoImpl<City> {

    public CityDaoImpl(Context c) {
        super(new DBHelper(c));
    }

}
