/*
 * Collects a phone number, asks the server for a verification code, and moves to the next step
 * when an event tagged "time_limit" arrives on the event bus. The incoming "tag" extra picks the
 * path. When it equals R.id.rl_edit_password, the number is filled from the logged-in user and
 * locked, and the event opens EditPasswordActivity. Otherwise the typed number is passed to
 * FindPasswordTwoActivity under the "mobile" key.
 */
package com.beltevan.meipobang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.HttpMethodUtil;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 找回密码
 */
@ContentView(R.layout.activity_find_password_code)
public class FindPasswordActivity extends BaseActivity {

  @ViewInject(R.id.et_username)
  private EditText et_username;

  /**
   * Stays 0 when no "tag" extra is given, which sends timeCountDown down the default branch.
   */
  private int page_type = 0;
  /**
   * Set after the first navigation, so later "time_limit" events are ignored until the next submit
   * clears it.
   */
  boolean isfrist = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addActToGroup("FindPassword", this);

    tv_title.setText("获取验证码");

    if (getIntent().hasExtra("tag")) {
      page_type = getIntent().getIntExtra("tag", 0);
      if (page_type == R.id.rl_edit_password) {
        et_username.setText(userInfo.getPhone());
        et_username.setEnabled(false);
      }
    }
  }

  @Event(R.id.btn_submit)
  private void onSubmitClick(View view) {
    // Clearing the guard here lets the event that follows a fresh request navigate again.
    isfrist = false;
    getCaptcha();
  }

  private void getCaptcha() {
    String mobile = et_username.getText().toString().trim();
    // Input is trimmed first, so a blank or whitespace-only entry shows the tip and sends no
    // request.
    if (mobile.length() == 0) {
      Common.tip(this, "请输入手机号");
    } else {
      HttpMethodUtil.method_getverifyCode(this, mobile, true);
    }
  }

  //开启计时完毕的刷新界面
  @Subscriber(tag = "time_limit")
  private void timeCountDown(String msg) {

    if (!isfrist) {//未做跳转处理
      isfrist = true;
      switch (page_type) {
        case R.id.rl_edit_password:
          openActivity(EditPasswordActivity.class);
          break;
        default:
          String mobile = et_username.getText().toString().trim();
          Bundle pBundle = new Bundle();
          pBundle.putString("mobile", mobile);
          openActivity(FindPasswordTwoActivity.class, pBundle);

          break;
      }
    }
  }
}
