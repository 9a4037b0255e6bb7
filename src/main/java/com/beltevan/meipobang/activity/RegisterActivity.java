/*
 * First registration step: the user enters a phone number and chooses between two account kinds.
 * For the individual-user kind, and only once the agreement box is ticked, a verification code is
 * requested for that number. The other kind asks for no code; a dialog offers to open a web page
 * in the browser instead. When an event tagged "time_limit" arrives, the second step opens with
 * the number, at most once per submit. Both steps join the "Register" group, which the second step
 * closes on success.
 */
package com.beltevan.meipobang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.SystemUtil;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册界面
 *
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {


    @ViewInject(R.id.rb_user_r)
    private RadioButton rb_user_r;
    @ViewInject(R.id.rb_organization)
    private RadioButton rb_organization;
    @ViewInject(R.id.checkbox_agrrensug)
    private CheckBox check_xieyi;
    @ViewInject(R.id.login_et_username)
    private EditText login_et_username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActToGroup("Register",this);
        tv_title.setText("验证手机号码");
    }

    /**
     * Cleared on each individual-user submit and set by the first "time_limit" event, so later
     * events in the same round cannot open a second page.
     */
    boolean isfrist=false;

    @Event(R.id.bt_submit)
    private void onSubmitClick(View v) {
        if (rb_user_r.isChecked()) {
            isfrist=false;
            getCaptcha();
        }else{
            // No code is requested on this path; the page that opens is the only way forward.
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setCancelable(false)
                    .setMessage(getString(R.string.agency_register))
                    .setNegativeButton(android.R.string.ok, null)
                    .setPositiveButton("立即前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SystemUtil.loadbrowser(RegisterActivity.this,"http://api.example/sjweb.php");
                        }
                    }).show();
        }
    }
    @Event(R.id.tv_xieyi)
    private void onRulesClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("data", getString(R.string.register_xieyi));
        intent.putExtra("url", APIConfig.xieyi);
        startActivity(intent);
    }

    private void getCaptcha() {
        String mobile = login_et_username.getText().toString().trim();
        // Checks run in order, so an empty number is reported before an unticked agreement.
        if (mobile.length() == 0) {
            Common.tip(this, "请输入手机号");
        } else if (!check_xieyi.isChecked()) {
            Common.tip(this, getString(R.string.xieyi_prompt));
        } else {
            HttpMethodUtil.method_getverifyCode(this, mobile, false);
        }
    }

    @Subscriber(tag = "time_limit")
    private void timeCountDown(String s) {
        // RegisterTwoActivity also subscribes to this tag for resends; this flag keeps those
        // resends from opening another page here.
        if (!isfrist) {
            isfrist=true;
            String mobile = login_et_username.getText().toString().trim();
            Bundle pBundle = new Bundle();
            pBundle.putString("mobile", mobile);
            openActivity(RegisterTwoActivity.class, pBundle);

        }
    }

}
