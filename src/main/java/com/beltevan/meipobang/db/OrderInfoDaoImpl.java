/*
 * DAO for OrderInfo entities, which DBHelper also registers as a table. Each instance is built on
 * a new DBHelper for that database.
 */
package com.beltevan.meipobang.db;

import android.content.Context;

import com.beltevan.meipobang.entity.OrderInfo;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class OrderInfoDaoImpl extends BaseDaoImpl<OrderInfo> {

    public OrderInfoDaoImpl(Context context) {
        super(new DBHelper(context));
    }
}
