/*
 * DAO for ChatMessage rows. Each instance builds its own DBHelper for the shared database.
 */
package com.beltevan.meipobang.db;

import android.content.Context;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class ChatMessageImpl extends BaseDaoImpl<ChatMessage> {

    public ChatMessageImpl(Context c) {
        super(new DBHelper(c));
    }

}
