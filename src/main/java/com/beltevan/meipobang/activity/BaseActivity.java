package com.beltevan.meipobang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.UserInfo;
import com.beltevan.meipobang.util.UserInfoManage;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有界面的基类:xUtils 注入、标题栏、界面分组、退出
 */
public class BaseActivity extends AppCompatActivity {
    // 按组保存的界面,destroyGroup 时一起关闭
    private static HashMap<String, List<Activity>> groups = new HashMap<String, List<Activity>>();
    /**
     * Time of the last back press that showed the exit tip; starting at 0 makes the first press
     * only show the tip.
     */
    private long lastBackTime = 0;

    protected ActionBar actionBar;
    protected TextView tv_title;
    protected ImageButton ib_back;
    protected Button ib_rightbtn;
    protected ImageButton ib_rightImgBtn;
    protected UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first, so subclasses' @ViewInject fields and @Event handlers are ready
        // when their code after super.onCreate runs.
        x.view().inject(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Replaces the default title with base_head, which holds tv_title, ib_back and the two
        // right-hand buttons.
        actionBar.setCustomView(R.layout.base_head);
        View head = actionBar.getCustomView();
        tv_title = (TextView) head.findViewById(R.id.tv_title);
        ib_back = (ImageButton) head.findViewById(R.id.ib_back);
        ib_rightbtn = (Button) head.findViewById(R.id.bar_right_button);
        ib_rightImgBtn = (ImageButton) head.findViewById(R.id.bar_right_button2);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myfinish();
            }
        });
        // userInfo is read once here. getUserInfo() calls UserInfoManage again on each call.
        userInfo = getUserInfo();
        // Paired with unregister in onDestroy. Subclasses' @Subscriber methods only receive events
        // between these two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public UserInfo getUserInfo() {
        return UserInfoManage.getUserInfo(this);
    }

    // 当前用户的 ucode
    public String getCode() {
        UserInfo user = getUserInfo();
        return user == null ? null : user.getUcode();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openActivity(Class<?> cls, int requestCode) {
        openActivity(cls, null, requestCode);
    }

    public void openActivity(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Lists are kept in a static map and hold the activities until destroyGroup. Adding the same
     * activity twice stores it twice.
     */
    public static void addActToGroup(String group, Activity activity) {
        List<Activity> list = groups.get(group);
        if (list == null) {
            list = new ArrayList<Activity>();
            groups.put(group, list);
        }
        list.add(activity);
    }

    public static void destroyGroup(String group) {
        // Removed before finishing, so the next use of the name starts an empty group. An unknown
        // group does nothing.
        List<Activity> list = groups.remove(group);
        if (list == null) return;
        for (Activity activity : list) {
            activity.finish();
        }
    }

    public void myfinish() {
        finish();
    }

    /**
     * 2 秒内再按一次返回键退出:通知所有界面和服务("exit")后关闭
     */
    public void exit() {
        // Example: a press at 10000 ms shows the tip. A press at 11500 ms exits. A press at 12500
        // ms would only show the tip again.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            Common.tip(this, "再按一次退出程序");
        } else {
            // This activity gets "exit" too, through csuicideMyself.
            EventBus.getDefault().post("exit", "exit");
            finish();
        }
    }

    // 收到 "exit" 关闭自己
    @Subscriber(tag = "exit")
    public void csuicideMyself(String msg) {
        finish();
    }
}
