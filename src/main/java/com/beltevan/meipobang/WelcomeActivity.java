/*
 * Drives the launch screen: it asks for location and related permissions, shows swipeable guide
 * images on the first launch, and then sends the user to the main or login screen. Alongside this,
 * onCreate starts two network refreshes through MHandler: the city list is fetched only when the
 * local city table is empty, and the resource field list is fetched on every launch and written
 * back into its local table. The is_first flag in base_share decides whether guides appear; once
 * it is set, initADData goes straight to checkUserInfo, which either logs in with saved
 * credentials or waits one second and opens the login screen. The handler, the login callback and
 * the MyThread runnable share isfinish and isjump to pick the destination.
 */
package com.beltevan.meipobang;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltevan.meipobang.adapter.AllViewPagerAdapter;
import com.beltevan.meipobang.common.FinalVarible;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.City;
import com.beltevan.meipobang.db.CityDaoImpl;
import com.beltevan.meipobang.db.DBUtil;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.db.ResourceKV;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.SharedUtil;
import com.beltevan.meipobang.util.SystemUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: WelcomeActivity
 * Description: 引导页及启动广告页面
 * Extends：Activity
 */
public class WelcomeActivity extends Activity {
    private static final String TAG = "WelcomeActivity";
    private SharedPreferences user_share,base_share;
    /**
     * Guide images in display order; ids.length - 1 is the index of the last page, used to detect
     * arriving at and leaving the end.
     */
    private int[] ids = {R.mipmap.yd1,R.mipmap.yd2, R.mipmap.yd3};
    private int[] ids2 = {R.mipmap.qidong};
    private ViewPager viewPager;
    private LinearLayout circlelayout;
    private ImageView[] circleimageViews;
    private List<View> guides = new ArrayList<>();
    private Button btn_open;
    /**
     * Page that was selected before the current change, so onPageSelected can tell when the user
     * leaves the last page.
     */
    private int curPos = 0;
    /**
     * Private message codes that the page listener posts to handler.
     */
    private static final int TO_THE_END = 0x1110;//最后一页
    private static final int LEAVE_FROM_END = 0x1111;//离开最后一页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // initWidget runs from here only when the permission check passes at once; otherwise it
        // runs from onRequestPermissionsResult.
        checkLocationPermisson();//检测位置权限
        // Both refreshes start regardless of the permission outcome and of whether guide pages are
        // shown.
        method_area();
        compareGetData();

    }
    /**
     * GETDATA leads to the credential check, LEAVE_FROM_END hides the open button, TO_THE_END does
     * nothing, and any code not listed opens the login screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // With a data bundle, the data is saved as user info with an empty password;
                // without one, the main screen opens.
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String data = bundle.getString("data");
                        if (!data.equals("")) {
                            user_share = getSharedPreferences("user_share",0);
                        }
                        HelperUtil.saveUserInfo(getApplicationContext(), user_share,"",data);
                    } else {
                        HelperUtil.startMainActivity(WelcomeActivity.this);
                    }
                    break;
                case FinalVarible.GETDATA:
                    checkUserInfo();//检测用户信息以及加载后面页面
                    break;
                case TO_THE_END://进入最后一页
                    break;
                case LEAVE_FROM_END://离开最后一页
                    btn_open.setVisibility(View.GONE);
                    break;
                default:
                    HelperUtil.startLoginActivity(WelcomeActivity.this);
                    break;
            }
        }
    };

    private void initWidget() {
        btn_open = (Button) findViewById(R.id.btn_open);
        // Tapping the button marks the guides as seen so later launches skip them, then opens the
        // login screen.
        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedUtil.commitInfo(base_share, "is_first", "1");
                HelperUtil.startLoginActivity(WelcomeActivity.this);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.contentPager);
        circlelayout = (LinearLayout) findViewById(R.id.circle_images);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Dots exist only after initImage has run, and the length check keeps the position
                // inside the dot array.
                if (null != circleimageViews && circleimageViews.length> position) {
                    for (int i = 0; i < circleimageViews.length; i++) {
                        // Only the selected page's dot gets the highlighted background; all others
                        // are grey.
                        if (position != i) {
                            circleimageViews[i].setBackgroundResource(R.drawable.circle_grey);
                        } else {
                            circleimageViews[position].setBackgroundResource(R.drawable.circle_meipomen);
                        }
                        // These checks sit inside the loop, but curPos is set to position on the
                        // first pass, so LEAVE_FROM_END is posted at most once per change; e.g.
                        // moving from page 2 to page 1 posts it on i = 0 with a 100 ms delay.
                        if (position == ids.length - 1) {
                            handler.sendEmptyMessage(TO_THE_END);
                        }else {
                            if (curPos == ids.length - 1) {
                                handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
                            }
                        }
                        curPos = position;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Starting a drag while on the last page acts like the open button: with three
                // guides, dragging on page 2 sets is_first and opens the login screen.
                if (curPos == ids.length - 1 && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    SharedUtil.commitInfo(base_share, "is_first", "1");
                    HelperUtil.startLoginActivity(WelcomeActivity.this);
                }
            }
        });
        initADData();
    }

    private void initADData() {

        // Opened lazily here; the button and drag handlers later commit is_first to the same
        // preferences.
        if (null == base_share) {
            base_share = getSharedPreferences("base_share",0);
        }
        //第一次进入
        String isFirst = base_share.getString("is_first", "");
        // An empty is_first means the guides were never completed, so one full-screen,
        // center-cropped ImageView is built for each guide id.
        if (isFirst.equals("")) {
            for (int id : ids) {
                ImageView iv = new ImageView(this);
                iv.setImageResource(id);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                guides.add(iv);
            }
        }
        // Guides are shown only when there are two or more pages; with none, the flow goes
        // directly to the credential check.
        if (guides.size() > 1){
            AllViewPagerAdapter adapter = new AllViewPagerAdapter(this,guides);
            viewPager.setAdapter(adapter);
            initImage();//添加引导点
        }else {
            handler.sendEmptyMessage(FinalVarible.GETDATA);//没有引导页,直接检测用户信息
        }


    }


    public void initImage() {
        // One dot per guide page, rebuilt from scratch; the first dot starts highlighted to match
        // page 0.
        circleimageViews = new ImageView[guides.size()];
        circlelayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams;
        ImageView imageView;
        for (int i = 0; i < guides.size(); i++) {
            imageView = new ImageView(this);
            // Each dot is 12 dp square with 5 dp of margin on either side, converted to pixels for
            // this screen.
            int w = SystemUtil.dip2px(this, 12);
            int distance = SystemUtil.dip2px(this, 5);
            layoutParams = new LinearLayout.LayoutParams(
                    w, w
            );
            layoutParams.setMargins(distance, 0, distance, 0);
            imageView.setLayoutParams(layoutParams);
            circleimageViews[i] = imageView;

            if (i == 0) {
                circleimageViews[i].setBackgroundResource(R.drawable.circle_meipomen);
            } else {
                circleimageViews[i].setBackgroundResource(R.drawable.circle_grey);
            }
            circlelayout.addView(circleimageViews[i]);

        }
    }

    private MyThread myThread;
    /**
     * isfinish marks that navigation may proceed, either because the delay ran out or because
     * auto-login has started; isjump records whether login succeeded and so whether the main or
     * login screen opens.
     */
    boolean isfinish = false,isjump = false;
    /**
     * Description: 检测用户信息,有账号密码则自动登录
     *
     */
    private void checkUserInfo() {
        // Credentials are stored encrypted and read back through SharedUtil.getAESInfo.
        user_share = getSharedPreferences("user_share",MODE_PRIVATE);
        String name = SharedUtil.getAESInfo(user_share,"current_username");
        String pwd = SharedUtil.getAESInfo(user_share,"current_pwd");
        myThread = new MyThread();
        // With no saved name or password, isjump stays false and MyThread opens the login screen
        // after one second (1 * 1000 ms).
        if (name.equals("") || pwd == null || pwd.equals("")) {
            isjump = false;
            handler.postDelayed(myThread, 1 * 1000);
        } else {
            // isfinish is set before the request so the callback navigates as soon as the response
            // arrives instead of waiting for MyThread.
            isfinish = true;
            method_autologin(name, pwd, user_share);
        }
    }

    /**
     * Description: 自动登录的方法
     * @param name  用户名
     * @param pwd  密码
     */
    private void method_autologin(final String name, final String pwd, final SharedPreferences user_share) {
        Logger.i(TAG, "method_autologin");
        RequestParams params = new RequestParams();
        params.add("phone", name);
        params.add("password", pwd);
        // Response code 0 is a successful login; any other code is treated as failure.
        new MHandler(this, "https://api.example/api.php/login/login", params, false, user_share,
                "user_detail", true, false,new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            String datainfo = bundle.getString("data");
                            HelperUtil.startLocationService(WelcomeActivity.this, false);
                            // The password is stored alongside the returned user data so the next
                            // launch can log in automatically again.
                            HelperUtil.saveUserInfo(getApplicationContext(), user_share, pwd, datainfo);
                            setResult(RESULT_OK);
                        }
                        isjump = true;
                        break;
                    default://处理失败或者出现异常的情况
                        isjump = false;
                        break;
                }
                // Any pending MyThread is cancelled first so that only this callback navigates.
                if (isfinish) {
                    //移除handler
                    handler.removeCallbacks(myThread);
                    if (isjump) {
                        HelperUtil.startMainActivity(WelcomeActivity.this);
                    } else {
                        HelperUtil.startLoginActivity(WelcomeActivity.this);

                    }
                }
            }
        });
    }

    class MyThread implements Runnable {
        @Override
        public void run() {
            // Runs after the one-second delay and opens the main screen only if a login has
            // already succeeded.
            isfinish = true;
            if (isjump) {
                HelperUtil.startMainActivity(WelcomeActivity.this);
            } else {
                HelperUtil.startLoginActivity(WelcomeActivity.this);
            }
        }
    }

    private void method_area() {
        final CityDaoImpl siteDao = new CityDaoImpl(this);
        List<City> sites = siteDao.find();
        // The list is downloaded only when the local table is empty, so later launches reuse the
        // stored cities.
        if (null == sites || sites.size() <= 0){
            new MHandler(this, "http://api.example/api.php/global/citylist",
                    null, false, null,null, false, false, new MHandler.DataCallBack() {
                @Override
                public void returnMessage(Message message) {
                    switch (message.what) {
                        case 0:
                            Bundle bundle = message.getData();
                            String datas = bundle.getString("data");
                            if (null != datas){
                                String data = bundle.getString("data");
                                if (null != data && !data.equals("")) {
                                    // Gson maps the JSON array onto City objects through the
                                    // TypeToken for List<City>.
                                    ArrayList<City> sites = new Gson().fromJson(data,new TypeToken<List<City>>(){}.getType());
                                    if (sites != null && sites.size() > 0) {
                                        // Database work runs on a new thread: t_city is cleared,
                                        // then each parsed city is inserted.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DBUtil.clearData(WelcomeActivity.this,siteDao,"t_city", null);
                                                for (City site : sites) {
                                                    siteDao.insert(site);
                                                }
                                            }
                                        }).start();

                                    }
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
    private void compareGetData() {
        ResourceDaoImpl resourceDao = new ResourceDaoImpl(this);
        //本地的上次成功刷新的时间,默认是0
        long oldtime = getSharedPreferences("base_share",0).getLong("up_time", 0);

        getResData(resourceDao);
    }

    /**
     * Fetches the resource field definitions on every launch and replaces the contents of
     * t_resourcekv on a worker thread.
     */
    private void getResData(final ResourceDaoImpl resourceDao) {
        new MHandler(this, "/api.php/Resources/resourcesfield",
                null, false,
                null, null, true, false,
                new MHandler.DataCallBack() {
                    @Override
                    public void returnMessage(Message message) {
                        switch (message.what) {
                            case 0: {
                                // Parsing and inserts run on a new thread so they do not block the
                                // UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bundle bundle = message.getData();
                                        String datastring = bundle.getString("data");
                                        if (datastring != null) {
                                            // The table is emptied for any non-null response; an
                                            // empty string leaves it empty and does not update
                                            // up_time.
                                            DBUtil.clearData(WelcomeActivity.this,resourceDao,"t_resourcekv", null);
                                            if (!datastring.equals("")) {
                                                //更新更新成功的时间
                                                SharedPreferences base_share = getSharedPreferences("base_share",0);
                                                // up_time holds the time in milliseconds of the last
                                                // refresh that returned data.
                                                SharedUtil.commitInfo(base_share, "up_time", System.currentTimeMillis());
                                                //更新数据库数据
                                                JSONArray jsonArray;
                                                try {
                                                    jsonArray = new JSONArray(datastring);
                                                       // A single ResourceKV instance is refilled for each
                                                       // array element before it is passed to insert.
                                                       ResourceKV resourceKV= new ResourceKV();
                                                        for (int i = 0;i<jsonArray.length();i++){
                                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                            // getString throws JSONException when a key is
                                                            // missing, which ends the loop; rows inserted before
                                                            // the failing element remain in the table.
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
                                                            // option is read with get().toString(), so an
                                                            // object, an array or a scalar is stored as its JSON
                                                            // text.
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
                            default:
                                break;

                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // initWidget runs once the permission dialog returns, whether or not the permissions
            // were granted, since grantResults is not read.
            case FinalVarible.MY_PERMISSIONS_REQUEST_LOCATION:
                initWidget();
                break;
            default:
                break;
        }
    }
    /**
     * Description: 检测并申请定位等权限,已授权则初始化页面
     *
     */
    private void checkLocationPermisson() {
        final String[] Permissons = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
        // The request code passed here is the one onRequestPermissionsResult matches, so both
        // paths end in initWidget.
        if (SystemUtil.allowPermiss(this, getString(R.string.author_permission_location), Permissons, FinalVarible.MY_PERMISSIONS_REQUEST_LOCATION)) {
            initWidget();
        }
    }
}
