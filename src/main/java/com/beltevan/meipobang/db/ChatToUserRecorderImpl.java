/*
 * DAO for ChatToUserRecorder rows. Each instance builds a new DBHelper for the same database file.
 */
package com.beltevan.meipobang.db;

import android.content.Context;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class ChatToUserRecorderImpl extends BaseDaoImpl<ChatToUserRecorder> {

    public ChatToUserRecorderImpl(Context c) {
        super(new DBHelper(c));
    }

}
