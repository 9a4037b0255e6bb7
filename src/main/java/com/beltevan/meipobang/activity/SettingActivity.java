/*
 * Builds the settings screen: it fills the phone label and two switches from the cached user info,
 * and each switch tap sends its new 0 or 1 value to the server through
 * HttpMethodUtil.method_editUserInfo. A version check starts on create. The rec_version subscriber
 * stores whether a newer build exists and its download url, and the version row's dialog reads
 * those two fields. Other rows open the feedback, password, about and store pages, and logout asks
 * for confirmation before calling HelperUtil.logOut.
 */
package com.beltevan.meipobang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.SystemUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.util.UserInfo;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.tv_isnew)
    private TextView tv_isnew;
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;
    @ViewInject(R.id.sc_auto_addfriend)
    private CheckBox sc_auto_addfriend;
    @ViewInject(R.id.cb_push_notify)
    private CheckBox cb_push_notify;
    /**
     * Filled once in onCreate from getUserInfo and may be null, in which case the phone label and
     * both switches keep their layout defaults.
     */
    private UserInfo userInfo;

    /**
     * Written only by rec_version; until it runs, the version row reports the installed build as
     * the latest.
     */
    private boolean hasnew=false;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("设置");
        HelperUtil helperUtil=new HelperUtil(SettingActivity.this,false);
        helperUtil.checkNewApp();

        userInfo = getUserInfo();
        if (userInfo!=null){
            tv_tel.setText(TextUtils.setStringArgument(userInfo.getPhone()));
            if (userInfo.getAdd_friends()!=null&&userInfo.getAdd_friends().equals("1")){
                sc_auto_addfriend.setChecked(true);
            }else {
                sc_auto_addfriend.setChecked(false);
            }
            // A non-empty company other than "0" forces auto-add on and locks the switch,
            // overriding add_friends. For example, add_friends "0" with company "12" still shows
            // the switch checked and disabled.
            if (userInfo.getCompany()!=null&&!userInfo.getCompany().equals("")&&!userInfo.getCompany().equals("0")){
                sc_auto_addfriend.setChecked(true);
                sc_auto_addfriend.setEnabled(false);
            }
            // Only the exact string "0" turns notifications off; any other value shows them on.
            if (userInfo.getMsg_open().equals("0")){
                cb_push_notify.setChecked(false);
            }else {
                cb_push_notify.setChecked(true);
            }
        }
        String versionString=SystemUtil.getVersionName(SettingActivity.this);
        tv_isnew.setText("V "+versionString);
    }

    @Event(R.id.rl_pj)
    private void onpj(View view){
        SystemUtil.loadbrowser(this, "http://a.app.qq.com/o/simple.jsp?pkgname=com.beltevan.meipobang");
    }

    @Event(R.id.cb_push_notify)
    private void onPush(View view){
        int value;
        // A CheckBox toggles before its click handler runs, so isChecked already holds the new
        // state that is sent.
        if (cb_push_notify.isChecked()){
            value=1;
        }else {
            value=0;
        }
        HttpMethodUtil.method_editUserInfo(this,"msg_open",value+"");
    }

    @Event(R.id.sc_auto_addfriend)
    private void onaddFriend(View view){
        int value;
        if (sc_auto_addfriend.isChecked()){
            value=1;
        }else {
            value=0;
        }
        HttpMethodUtil.method_editUserInfo(this,"add_friends",value+"");
    }

    @Event(R.id.rl_feedback)
    private void onFeedbackClick(View view) {
        openActivity(FeedbackActivity.class);
    }

    @Event(R.id.rl_edit_password)
    private void onEditPasswordClick(View view) {
        Bundle bundle = new Bundle();
        // The clicked row's view id is passed to FindPasswordActivity under the tag key.
        bundle.putInt("tag", view.getId());
        openActivity(FindPasswordActivity.class, bundle);
    }
    @Event(R.id.rl_about)
    private void onAbout(View view){
        openActivity(AboutUsActivity.class);
    }
    @Event(R.id.rl_app_version)
    private void onAppversion(View view){
        // When an update is known, the two-button dialog opens the stored url in the browser only
        // if its callback reports id 2. Otherwise a one-button notice says this is the latest
        // version.
        if (hasnew){
            new DialogUtil(this).commonDialog2(2, getString(R.string.prompt), getString(R.string.cancel), getString(R.string.update_now), null,
                    getString(R.string.found_last_version), new DialogUtil.DialogCallBack() {
                        @Override
                        public void resulthandlerI(int id) {
                            if (id==2){
                                SystemUtil.loadbrowser(SettingActivity.this, url);
                            }
                        }
                    });
        }else {
            new DialogUtil(this).commonDialog2(1, getString(R.string.prompt), null, getString(R.string.sure), null,
                    getString(R.string.latest_version), null);
        }
    }

    @Event(R.id.btn_logout)
    private void onLogout(View view) {
        // Nothing happens when no user is logged in. On confirmation (tag 2) the session is
        // cleared before this screen finishes.
        if (CommParam.getInstance().getUser() != null) {
            new DialogUtil(this).commonDialog2(2, getString(R.string.prompt), getString(R.string.cancel), getString(R.string.sure), null,
                    getString(R.string.are_you_sure_to_exit), new DialogUtil.DialogCallBack() {
                        @Override
                        public void resulthandlerI(int callbacktag) {
                            if (callbacktag == 2) {
                                HelperUtil.logOut(SettingActivity.this, true);
                                finish();
                            }
                        }
                    });

        }
    }

    @Subscriber(tag = "appversion")
    private  void  rec_version(Bundle bundle){
        // Bundles without isnew are ignored. When isnew is true, the url is kept and the label
        // becomes an update notice in the theme color; when it is false, the label goes back to
        // the version name in grey.
        if (bundle!=null&&bundle.containsKey("isnew")){
            hasnew=bundle.getBoolean("isnew");
            if (hasnew){
                url=bundle.getString("url");
                tv_isnew.setText(R.string.found_last_version);
                tv_isnew.setTextColor(getResources().getColor(R.color.themeColor));
            }else {
                String versionString=SystemUtil.getVersionName(SettingActivity.this);
                tv_isnew.setText("V "+versionString);
                tv_isnew.setTextColor(getResources().getColor(R.color.theme_grey));
            }
        }
    }

}
