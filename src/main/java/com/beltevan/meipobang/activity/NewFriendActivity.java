/*
 * Lists people from the user's phone contacts who have joined, showing each one's nickname,
 * avatar, contact-book name and an add button. Data comes in two ways: from the intent extras "ph"
 * (a phone-to-name map) and "ph2" (the list), or through EventBus subscribers. matchPhone stores a
 * PHContact's map and asks the server which of its numbers have joined. rec_matchPhone_Resulte
 * loads the returned list. When contact permission is granted, a GetContacts task is started on a
 * background thread. The adapter holds the same contactBeans list that the subscriber edits in
 * place, so notifyDataSetChanged is enough to refresh the rows.
 */
package com.beltevan.meipobang.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.FinalVarible;
import com.beltevan.meipobang.adapter.CommonAdapter;
import com.beltevan.meipobang.adapter.ViewHolder;
import com.beltevan.meipobang.entity.ContactBean;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.PHContact;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.GetContacts;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.SystemUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_newfriend)
public class NewFriendActivity extends BaseActivity {
    @ViewInject(R.id.recyclerview_data)
    private ListView recyclerview_data;
    private CommonAdapter<ContactBean> adapter;
    /**
     * Maps a phone number to its name in the device contacts. It stays null until an extra or
     * event supplies it, and until then every row shows the fallback name.
     */
    private HashMap<String, String> contactsMap;
    /**
     * The adapter keeps this exact list instance. Any replacement has to happen before
     * initListWidget runs, and later updates must change it in place.
     */
    private List<ContactBean> contactBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_title.setText("新朋友");
        if (getIntent().hasExtra("ph")) {
            PHContact phContact = getIntent().getParcelableExtra("ph");
            contactsMap = phContact.getContactsMap();
        }
        if (getIntent().hasExtra("ph2")) {
            // This replacement comes before initListWidget so that the adapter captures the list
            // from the intent rather than the empty default.
            contactBeans = getIntent().getParcelableArrayListExtra("ph2");
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        initListWidget();
        // The contact-reading thread starts only when allowPermiss returns true; otherwise nothing
        // is read at this point.
        if (SystemUtil.allowPermiss(this, getString(R.string.author_permission_contact), new String[]{Manifest.permission.READ_CONTACTS}, FinalVarible.MY_PERMISSIONS_REQUEST_READ_CONTACTS)) {
            Thread getContacts = new Thread(new GetContacts(this));
            getContacts.start();
        }
    }

    //列表
    private void initListWidget() {
        adapter = new CommonAdapter<ContactBean>(NewFriendActivity.this, contactBeans, R.layout.item_newfriend) {

            @Override
            public void convert(ViewHolder helper, final ContactBean item) {
                TextView tv_nickname = (TextView) helper.getView(R.id.tv_nack_name);
                TextView tv_phonename = (TextView) helper.getView(R.id.tv_phone_name);
                ImageView iv_heard = (ImageView) helper.getView(R.id.iv_head);
                TextView tv_handle = (TextView) helper.getView(R.id.tv_handle);
                tv_nickname.setText(TextUtils.setStringArgument(item.getNack_name()));
                ImageLoader.getInstance().displayImage("http://api.example" + item.getHead_img(), iv_heard, MyApplication.getInstance().options);
                // Values "1" and "2" both show a disabled "already added" label on white, and any
                // other value shows the enabled add button.
                switch (item.getAdd_friend()) {
                    case "1":
                        tv_handle.setText(R.string.add_already);
                        tv_handle.setBackgroundColor(Color.WHITE);
                        tv_handle.setEnabled(false);
                        break;
                    case "2":
                        tv_handle.setText(R.string.add_already);
                        tv_handle.setBackgroundColor(Color.WHITE);
                        tv_handle.setEnabled(false);
                        break;
                    default:
                        tv_handle.setText(R.string.add);
                        tv_handle.setBackgroundResource(R.drawable.btn_default_bg3);
                        tv_handle.setEnabled(true);
                        break;
                }
                // The fallback name is used when no map has arrived yet or when the row's phone
                // number is not in it.
                String name = "未知";
                if (null != contactsMap && contactsMap.containsKey(item.getPhone())) {
                    name = contactsMap.get(item.getPhone());
                }
                String phonename = String.format(getString(R.string.tv_phone_name), name);
                tv_phonename.setText(phonename);


                tv_handle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tapped view itself together with the row's uid and the user's
                        // code.
                        HttpMethodUtil.AddFriend(NewFriendActivity.this, (TextView) v, item.getUid(), getCode());
                    }
                });
                iv_heard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewFriendActivity.this, MeipoDetailsActivity.class);
                        // Copies the row into a MeiPoBean by writing it to JSON and parsing it
                        // back, so only fields with matching JSON names carry over and the rest
                        // keep their defaults.
                        MeiPoBean meiPoBean = new Gson().fromJson(new Gson().toJson(item), MeiPoBean.class);
                        intent.putExtra("data", meiPoBean);
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerview_data.setAdapter(adapter);
    }

    @Subscriber
    private void matchPhone(PHContact phContact) {
        contactsMap = phContact.getContactsMap();
        // contactsMap is updated before the request so that rows built from the result can look up
        // contact names.
        HttpMethodUtil.getContactJoinInfo(this, true, phContact.getPhonelist());
    }

    @Subscriber
    private void rec_matchPhone_Resulte(ArrayList<ContactBean> listData) {
        // An empty or null result keeps the previous rows, but the adapter is still told to
        // redraw.
        if (!Common.empty(listData)) {
            contactBeans.clear();
            contactBeans.addAll(listData);
        }
        adapter.notifyDataSetChanged();
    }
}
