package com.beltevan.meipobang.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.beltevan.meipobang.entity.PHContact;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 读取手机通讯录(在子线程运行)，结果以 PHContact 发出：号码列表和 号码->姓名
 */
public class GetContacts implements Runnable {
    private Context context;

    public GetContacts(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        HashMap<String, String> contactsMap = new HashMap<String, String>();
        ArrayList<String> phonelist = new ArrayList<String>();
        // This is a blocking query, so run it off the main thread.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = cursor.getString(1);
                if (phone == null) continue;
                // Spaces and dashes are removed, e.g. "123 456-789" becomes "123456789".
                phone = phone.replace(" ", "").replace("-", "");
                // A number listed twice keeps its first position in phonelist, but the map keeps
                // the name seen last.
                if (!contactsMap.containsKey(phone)) {
                    phonelist.add(phone);
                }
                contactsMap.put(phone, name);
            }
            cursor.close();
        }
        PHContact phContact = new PHContact();
        phContact.setContactsMap(contactsMap);
        phContact.setPhonelist(phonelist);
        // Posted even when the cursor is null, with both collections empty. It is posted from this
        // worker thread.
        EventBus.getDefault().post(phContact);
    }
}
