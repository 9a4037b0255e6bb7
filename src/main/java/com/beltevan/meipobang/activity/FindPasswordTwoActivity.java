package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.loopj.android.http.RequestParams;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 找回密码第二步: the code sent to extra "mobile" and the new password twice.
 */
@ContentView(R.layout.activity_find_password_two)
public class FindPasswordTwoActivity extends BaseActivity {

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
    String mobile = "";

    /**
     * 60-second resend cooldown; it starts at once because FindPasswordActivity has sent the
     * first code.
     */
    TimeCount time = new TimeCount(60000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joining "FindPassword" lets a successful reset close every screen of the flow with one
        // destroyGroup call.
        addActToGroup("FindPassword", this);
        mobile = getIntent().getStringExtra("mobile");
        tv_tip.setText("验证码已经发送至   " + mobile);
        tv_title.setText("重置密码");
        time.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick and onFinish no longer touch the button after the activity is
        // gone.
        time.cancel();
    }

    @Event(R.id.bt_submit)
    private void onSubmitClick(View v) {
        uplaod();
    }

    private void uplaod() {
        String check_code = et_check_code.getText().toString().trim();
        String pwd = login_et_password.getText().toString().trim();
        String pwd2 = login_et_password_again.getText().toString().trim();

        // Checks run in this order and only the first failure shows a tip. Input is trimmed, so
        // whitespace alone counts as empty.
        if (check_code.length() == 0) {
            Common.tip(this, "请输入验证码");
        } else if (pwd.length() == 0) {
            Common.tip(this, "请输入密码");
        } else if (pwd2.length() == 0) {
            Common.tip(this, "请再一次输入密码");
        } else if (!pwd.equals(pwd2)) {
            Common.tip(this, "两次输入密码不一样");
        } else {
            RequestParams params = new RequestParams();
            params.put("phone", mobile);
            params.put("code", check_code);
            params.put("password", pwd);

            final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
            new MHandler(this, APIConfig.find_password, params, false, null, null, true, false, new MHandler.DataCallBack() {
                @Override
                public void returnMessage(Message message) {
                    dialog.dismiss();
                    // Only what 0 is handled. Any other reply just closes the dialog and leaves
                    // the form as it was.
                    switch (message.what) {
                        case 0:
                            Common.tip(FindPasswordTwoActivity.this, "密码重置成功");
                            FindPasswordTwoActivity.this.setResult(RESULT_OK);
                            // This also finishes this activity, since it joined the group in
                            // onCreate.
                            BaseActivity.destroyGroup("FindPassword");
                            break;
                    }
                }
            });
        }
    }

    @Event(R.id.bt_get_check_code)
    private void onCaptchaClick(View v) {
        // The cooldown restarts only when a "time_limit" event arrives, not on the click itself.
        HttpMethodUtil.method_getverifyCode(this, mobile, true);
    }

    @Subscriber(tag = "time_limit")
    private void timeCountDown(String s) {
        Common.tip(this, "验证码发送成功,请注意接收");
        time.start();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            bt_get_check_code.setText("重新获取");
            bt_get_check_code.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on every tick and only re-enabled in onFinish, so it stays
            // off for the whole countdown.
            bt_get_check_code.setEnabled(false);
            // Integer division: 59999 ms left shows "59秒".
            bt_get_check_code.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
