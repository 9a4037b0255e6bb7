/*
 * Second registration step: it takes the phone number from the "mobile" extra and counts down 60
 * seconds on the resend button. Submitting checks that the code and both password fields are
 * filled and that the two passwords match, then posts phone, code and password. On success, if the
 * returned phone differs from the cached username, the stored preferences are cleared and the new
 * name is saved. The result is set to OK and the whole "Register" group closes. A resend triggers
 * a "time_limit" event that shows a tip and restarts the countdown.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.SharedUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册界面
 *
 */
@ContentView(R.layout.activity_register_two)
public class RegisterTwoActivity extends BaseActivity {

    @ViewInject(R.id.et_check_code)
    private EditText et_check_code;
    @ViewInject(R.id.login_et_password)
    private EditText login_et_password;
    @ViewInject(R.id.login_et_password_again)
    private EditText login_et_password_again;
    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;
    @ViewInject(R.id.bt_get_check_code)
    private Button bt_get_check_code;
    String mobile="";

    /**
     * About 60 seconds in 1-second ticks; with 45500 ms left the button shows "45秒".
     */
    TimeCount time=new TimeCount(60000,1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActToGroup("Register",this);
        mobile=getIntent().getStringExtra("mobile");
        tv_tip.setText("验证码已经发送至   "+mobile);
        tv_title.setText("设置密码");
        // Started at once because the first step opens this page only after the code has been
        // sent.
        time.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so ticks do not touch the button after the screen is gone.
        time.cancel();
    }

    @Event(R.id.bt_submit)
    private void onSubmitClick(View v) {
        uplaod();
    }


    private void uplaod() {

        final String check_code = et_check_code.getText().toString().trim();
        final String pwd = login_et_password.getText().toString().trim();
        final String pwd2 = login_et_password_again.getText().toString().trim();

        if (mobile.length() == 0) {
            Common.tip(this, "请输入手机号");
        } else if (check_code.length() == 0) {
            Common.tip(this, "请输入验证码");
        } else if (pwd.length() == 0) {
            Common.tip(this, "请输入密码");
        } else if (pwd2.length() == 0) {
            Common.tip(this, "请输入密码");
        } else if (!pwd.equals(pwd2)) {
            Common.tip(this, "两次输入密码不一样");
        } else {
            //添加用户
            RequestParams SubmitParams = new RequestParams();
            SubmitParams.put("phone", mobile);
            SubmitParams.put("code", check_code);
            SubmitParams.put("password", pwd);

            final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
            new MHandler(this, "https://api.example/api.php/regist/regist", SubmitParams, false, null, null, true, false, new MHandler.DataCallBack() {
                @Override
                public void returnMessage(Message message) {
                    dialog.dismiss();
                    switch (message.what) {
                        case 0://success
                            Bundle data = message.getData();
                            String info = data.getString("data");

                            try {
                                // The body must be JSON; without a "phone" key the cache is left
                                // alone but registration still completes.
                                JSONObject jsonObject = new JSONObject(info);
                                if (jsonObject.has("phone")) {
                                    String phone = jsonObject.getString("phone");
                                    SharedPreferences user_share = getSharedPreferences("user_share", MODE_PRIVATE);
                                    String cachename = SharedUtil.getAESInfo(user_share, "current_username");
                                    // When a different account registers, the whole preference
                                    // file is wiped first, so data cached for an earlier user is
                                    // not carried over.
                                    if (!cachename.equals(phone)) {
                                        SharedUtil.clearInfo(user_share);
                                        SharedUtil.commitAESInfo(user_share, "current_username", phone);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Set before the group closes, so the screen that launched
                            // registration gets RESULT_OK.
                            RegisterTwoActivity.this.setResult(RESULT_OK);
                            destroyGroup("Register");
                            break;
                    }
                }
            });
        }
    }

    @Event(R.id.bt_get_check_code)
    private void ontCaptchaClick(View v) {
        // The button stays disabled while the countdown runs, so this fires only after onFinish.
        HttpMethodUtil.method_getverifyCode(this, mobile, false);
    }

    private void getCaptcha() {

    }

    @Subscriber(tag = "time_limit")
    private void timeCountDown(String s) {
        Common.tip(this, "验证码发送成功,请注意接收");
        // start() begins a fresh 60-second run, and onTick disables the button again.
        time.start();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs when the countdown ends and re-enables the button so the user can request
            // another code.
            bt_get_check_code.setText("重新获取");
            bt_get_check_code.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            bt_get_check_code.setEnabled(false);
            bt_get_check_code.setText(millisUntilFinished / 1000 + "秒");
        }
    }



}
