/*
 * Hosts four main tabs in a pager and keeps the bottom bar in step with it. A bar click only sets
 * the pager item. The pager's page-selected callback then calls initOnClick, which disables the
 * chosen icon and label and re-enables the previous pair kept in beforeImageView and
 * beforeTextView. On create it also binds the message service, so chat messages from other users
 * show a dot on the message tab unless that tab is current. It also swaps in a FixedSpeedScroller
 * by reflection, runs a version check, and opens AddResourceActivity when the user's resources
 * status is "0".
 */
package com.beltevan.meipobang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.db.DBUtil;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.db.ResourceKV;
import com.beltevan.meipobang.fragment.FindFragment;
import com.beltevan.meipobang.fragment.HomeFragment;
import com.beltevan.meipobang.fragment.MessageFragment;
import com.beltevan.meipobang.fragment.MyFragment;
import com.beltevan.meipobang.service.MessageService;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.Messagemanager;
import com.beltevan.meipobang.util.SharedUtil;
import com.beltevan.meipobang.view.FixedSpeedScroller;
import com.beltevan.meipobang.view.NoScrollViewPager;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * APP首页
 */
@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {

    @ViewInject(R.id.container)
    private NoScrollViewPager container;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Created lazily by SectionsPagerAdapter.getItem and kept here, so initOnClick can refresh
     * messageFragment; each stays null until the pager first asks for its page.
     */
    HomeFragment homeFragment;
    MessageFragment messageFragment;
    FindFragment findFragment;
    MyFragment myFragment;
    /**
     * The icon and label of the currently selected tab, null before the first initOnClick; the
     * message listener compares them with the message tab to decide on the dot.
     */
    ImageView beforeImageView;
    TextView beforeTextView;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.iv_message)
    private ImageView iv_message;
    @ViewInject(R.id.iv_message_point)
    private ImageView iv_message_point;
    @ViewInject(R.id.iv_find)
    private ImageView iv_find;
    @ViewInject(R.id.iv_my)
    private ImageView iv_my;

    @ViewInject(R.id.tv_home)
    private TextView tv_home;
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    @ViewInject(R.id.tv_find)
    private TextView tv_find;
    @ViewInject(R.id.tv_my)
    private TextView tv_my;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("HomeActivity", "oncreate");
        addActToGroup("home", this);
        getSupportActionBar().hide();
        //绑定消息服务
        bindMessageService();
        // FragmentManager comes from the support library to match the support Fragment types the
        // adapter returns.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        setViewPagerScrollSpeed();
        container.setAdapter(mSectionsPagerAdapter);
        container.setNoScroll(false);
        container.setOnPageChangeListener(new mListener());
        // A limit of 3 on each side with only 4 pages keeps every created page attached instead of
        // rebuilding it on swipe.
        container.setOffscreenPageLimit(3);

        // The pager reports no page selection for its starting item, so the home tab is
        // highlighted here by hand.
        initOnClick(0);
        //请求服务器版本信息
        new HelperUtil(this, true).checkNewApp();

        // When the status is "0", AddResourceActivity opens on top of this screen straight after
        // setup.
        if (CommParam.getInstance().getUser().getResources_status().equals("0")) {
            Intent intent = new Intent(this, AddResourceActivity.class);
            startActivity(intent);
        }
    }

    private void setViewPagerScrollSpeed() {
        try {
            // Replaces the private "mScroller" field of the support ViewPager; if the field is
            // missing or cannot be set, the exceptions are swallowed and the default scroller
            // stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(container.getContext());
            mScroller.set(container, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in bindMessageService so the connection does not outlive this
        // activity.
        Messagemanager.getInstance().UnBindService(this);
    }

    /**
     * Each bar click only changes the pager item; highlighting and dot handling happen when the
     * pager fires onPageSelected.
     */
    @Event(R.id.ll_home)
    private void HomeClick(View view) {
        container.setCurrentItem(0);
    }

    @Event(R.id.ll_message)
    private void MessageClick(View view) {
        container.setCurrentItem(1);
    }


    @Event(R.id.ll_find)
    private void FindClick(View view) {
        container.setCurrentItem(2);
    }


    @Event(R.id.ll_my)
    private void MyClick(View view) {
        container.setCurrentItem(3);
    }

    private void bindMessageService() {
        final Messagemanager messagemanager = Messagemanager.getInstance();
        // The connect callback is registered before BindService, so the insert listener is
        // attached as soon as the connection arrives.
        messagemanager.setServiceConnection(new Messagemanager.OnServiceConnectCallback() {
            @Override
            public void onServiceConnect() {
                messagemanager.getMessageBinder().setOnMessageInsertListener(new MessageService.OnMessageInsertListener() {
                    @Override
                    public void OnMessage(ChatMessage chatMessage) {

                        // Messages sent by the logged-in user never raise the dot.
                        if (chatMessage.getFrom_uid() != null && chatMessage.getFrom_uid().equals(userInfo.getUid()))
                            return;

                        // The dot appears only when the message tab is not the selected one;
                        // otherwise the user is already looking at it.
                        if (!(beforeImageView == iv_message && beforeTextView == tv_message))
                            iv_message_point.setVisibility(View.VISIBLE);

                    }
                });
            }
        });
        messagemanager.BindService(HomeActivity.this);

    }


    private void initOnClick(int type) {
        ImageView curImageView = null;
        TextView curTextView = null;
        Logger.i("HomeActivity", "initOnClick");

        // Cases follow pager positions 0 to 3; any other value falls back to the home pair.
        switch (type) {
            case 0:
                curImageView = iv_home;
                curTextView = tv_home;
                break;
            case 1:
                curImageView = iv_message;
                curTextView = tv_message;
                // Opening the message tab while the dot shows hides it and reloads the list, but
                // only if the message fragment has been created.
                if (iv_message_point.isShown()) {
                    iv_message_point.setVisibility(View.GONE);
                    if (messageFragment != null)
                        messageFragment.refreshRecyclerView();
                }
                break;
            case 2:
                curImageView = iv_find;
                curTextView = tv_find;
                break;
            case 3:
                curImageView = iv_my;
                curTextView = tv_my;
                break;
            default:
                curImageView = iv_home;
                curTextView = tv_home;
                break;
        }

        // The disabled pair marks the selected tab, so the old pair is re-enabled before the new
        // one is disabled.
        if (beforeImageView != null)
            beforeImageView.setEnabled(true);
        if (beforeTextView != null)
            beforeTextView.setEnabled(true);

        curImageView.setEnabled(false);
        curTextView.setEnabled(false);
        // Remembered so the next call can re-enable it and the message listener can tell which tab
        // is current.
        beforeImageView = curImageView;
        beforeTextView = curTextView;
    }

    class mListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Swipes and bar clicks both end here, so the bar highlight is updated in one place.
            initOnClick(position);

        }

    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions outside 0 to 3 return null; getCount reports 4, so the pager never asks
            // for one.
            Fragment frag = null;

            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    frag = homeFragment;
                    break;
                case 1:
                    if (messageFragment == null) {
                        messageFragment = new MessageFragment();
                    }
                    frag = messageFragment;
                    break;
                case 2:
                    if (findFragment == null) {
                        findFragment = new FindFragment();
                    }
                    frag = findFragment;
                    break;
                case 3:
                    if (myFragment == null) {
                        myFragment = new MyFragment();
                    }
                    frag = myFragment;
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * The empty body skips the base detach, so pages the pager drops stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    @Override
    public void onBackPressed() {
        // Back is routed to BaseActivity's exit() instead of the default handling.
        exit();
    }

    /**
     * Refetches resource fields when the local table is empty or null, or when the last update is
     * more than a week old. The week is 7*24*60*60*1000 = 604,800,000 ms, which still fits in an
     * int. With up_time missing it reads 0, so any stored rows count as stale.
     */
    private void compareGetData() {
        final ResourceDaoImpl resourceDao = new ResourceDaoImpl(HomeActivity.this);
        List<ResourceKV> sites = resourceDao.find();
        if (sites != null && sites.size() > 0) {
            SharedPreferences share = getSharedPreferences("base_share", Context.MODE_PRIVATE);
            long lastUpdateTime = share.getLong("up_time", 0);
            long now = System.currentTimeMillis();
            long week = 7 * 24 * 60 * 60 * 1000;
            if ((now - lastUpdateTime) > week) {
                getResData(resourceDao);
            }
        } else {
            getResData(resourceDao);
        }
    }


    private void getResData(final ResourceDaoImpl resourceDao) {
        // Only message.what == 0 is handled; any other result leaves the local table unchanged.
        new MHandler(this, "/api.php/Resources/resourcesfield", null, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                switch (message.what) {
                    case 0:
                        // Table clearing, JSON parsing and inserts run on a new thread, off the UI
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String datastring = message.getData().getString("data");
                                // A null payload keeps the old rows. An empty string clears the
                                // table without stamping up_time, so the next check sees an empty
                                // table and fetches again.
                                if (datastring != null) {
                                    DBUtil.clearData(HomeActivity.this, resourceDao, "t_resourcekv", null);
                                    if (!datastring.equals("")) {
                                        SharedPreferences base_share = getSharedPreferences("base_share", Context.MODE_PRIVATE);
                                        // The timestamp is written before parsing, once the
                                        // payload is non-empty.
                                        SharedUtil.commitInfo(base_share, "up_time", System.currentTimeMillis());
                                        try {
                                            JSONArray jsonArray = new JSONArray(datastring);
                                            // A single ResourceKV is refilled for each array
                                            // element and handed to insert.
                                            ResourceKV resourceKV = new ResourceKV();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                resourceKV.setId(jsonObject.getString("id"));
                                                resourceKV.setUnit(jsonObject.getString("unit"));
                                                resourceKV.setTitle(jsonObject.getString("title"));
                                                resourceKV.setDefaultinfo(jsonObject.getString("default"));
                                                resourceKV.setOrder(jsonObject.getString("order"));
                                                resourceKV.setStatus(jsonObject.getString("status"));
                                                resourceKV.setNums(jsonObject.getString("nums"));
                                                resourceKV.setName(jsonObject.getString("name"));
                                                resourceKV.setGroup(jsonObject.getString("group"));
                                                resourceKV.setType(jsonObject.getString("type"));
                                                // "option" is read with get().toString() so a nested
                                                // JSON value is kept as text. The other keys use
                                                // getString, which throws on a missing key and ends
                                                // the loop in the catch.
                                                resourceKV.setOption(jsonObject.get("option").toString());
                                                resourceDao.insert(resourceKV);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }).start();
                        break;
                }
            }
        });
    }
}
