/*
 * Signs a user in with phone and password. On each resume the fields are prefilled from the
 * "user_share" preferences; on submit they are checked for blanks and posted through MHandler
 * while a loading dialog shows. On success it starts the location service, saves the user data
 * with the password, sets RESULT_OK and opens the main screen. Any other result clears the
 * password field. The header image is sized from the screen width.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.SharedUtil;
import com.loopj.android.http.RequestParams;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.login_et_username)
    private EditText login_et_username;
    @ViewInject(R.id.login_et_password)
    private EditText login_et_password;

    private SharedPreferences user_share;
    int mScreenWidth;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;

        ViewGroup.LayoutParams params = iv_head.getLayoutParams();
        // Height keeps a 1125:1001 width-to-height ratio; multiplying before dividing keeps
        // precision, so a 1080 px width gives 1080*1001/1125 = 960 after integer division.
        params.height = mScreenWidth * 1001 / 1125;
        iv_head.setLayoutParams(params);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running in onResume rather than onCreate refreshes the fields from the stored values
        // each time the screen comes back.
        initCache();
    }

    private void initCache() {
        user_share = getSharedPreferences("user_share", Context.MODE_PRIVATE);
        // Both stored values are read through SharedUtil.getAESInfo from the same preferences file
        // that is later passed to MHandler.
        String username = SharedUtil.getAESInfo(user_share, "current_username");
        String pwd = SharedUtil.getAESInfo(user_share, "current_pwd");
        login_et_username.setText(username);
        login_et_password.setText(pwd);
    }

    @Event(R.id.bt_login)
    private void onLoginClick(View view) {
        uplaod();
    }

    @Event(R.id.bt_register)
    private void onRegisterClick(View view) {
        openActivity(RegisterActivity.class);
    }

    @Event(R.id.bt_findpw)
    private void onFindpwClick(View view) {
        openActivity(FindPasswordActivity.class);
    }

    private void uplaod() {
        String mobile = login_et_username.getText().toString().trim();
        final String pwd = login_et_password.getText().toString().trim();
        // Phone is checked before password, so only one tip shows at a time; both are trimmed, so
        // blank input never reaches the server.
        if (mobile.length() == 0) {
            Common.tip(this, "请输入手机号");
        } else if (pwd.length() == 0) {
            Common.tip(this, "请输入密码");
        } else {
            method_login(mobile, pwd);
        }
    }

    private void method_login(String mobile, final String pwd) {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("phone", mobile);
        params.add("password", pwd);

        new MHandler(this, "https://matchmaker.example/api.php/login/login", params, false, user_share, "user_detail", true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                // The dialog is dismissed before the result is examined, so it closes on success
                // and failure alike.
                dialog.dismiss();
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        // A success with no bundle only closes the dialog and leaves the user on
                        // this screen.
                        if (bundle != null) {
                            String datainfo = bundle.getString("data");
                            //登录成功 启动位置服务
                            HelperUtil.startLocationService(LoginActivity.this, true);
                            //缓存用户数据
                            HelperUtil.saveUserInfo(getApplicationContext(), user_share, pwd, datainfo);
                            // The result is set before the main screen opens, so a caller that
                            // started this screen for a result sees RESULT_OK.
                            setResult(RESULT_OK);
                            HelperUtil.startMainActivity(LoginActivity.this);
                        }
                        break;
                    default:
                        // Every non-zero result clears only the password and leaves the phone
                        // number for a retry.
                        login_et_password.setText("");
                        break;
                }
            }
        });
    }

    /**
     * Overrides the base "exit" subscriber with an empty body, so this screen ignores that event.
     */
    @Override
    @Subscriber(tag = "exit")
    public void csuicideMyself(String msg) {
    }

    @Override
    public void onBackPressed() {
        exit();
    }
}
