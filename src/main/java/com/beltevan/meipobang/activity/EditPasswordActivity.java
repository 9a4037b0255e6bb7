/*
 * Changes the account password: onSubmitClick calls uplaod, which checks four fields in a fixed
 * order and, once all pass, posts them with the user code to the password endpoint. In onCreate
 * the screen registers itself in the FindPassword activity group, and a successful reply destroys
 * that group.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.loopj.android.http.RequestParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_password)
public class EditPasswordActivity extends BaseActivity {
    @ViewInject(R.id.et_new_password_again)
    private EditText et_new_password_again;
    @ViewInject(R.id.et_new_password)
    private EditText et_new_password;
    @ViewInject(R.id.et_old_password)
    private EditText et_old_password;
    @ViewInject(R.id.et_code)
    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("修改密码");
        addActToGroup("FindPassword", this);
    }

    @Event(R.id.btn_submit)
    private void onSubmitClick(View view) {
        uplaod();
    }

    private void uplaod() {
        String old_password = et_old_password.getText().toString().trim();
        String new_password = et_new_password.getText().toString().trim();
        String new_password2 = et_new_password_again.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // Checks run in this order and stop at the first failure, so only one tip shows per tap;
        // for example, an empty code is reported even if every password field is also empty.
        if (code.length() == 0) {
            Common.tip(this, "请输入验证码");
        } else if (old_password.length() == 0) {
            Common.tip(this, "请输入老密码");
        } else if (new_password.length() == 0) {
            Common.tip(this, "请输入密码");
        } else if (new_password2.length() == 0) {
            Common.tip(this, "请再一次输入密码");
        } else if (!new_password2.equals(new_password)) {
            Common.tip(this, "两次输入密码不一样");
        } else {
            final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
            RequestParams params = new RequestParams();
            params.put("ucode", getCode());
            params.put("old_password", old_password);
            params.put("password", new_password);
            params.put("code", code);
            // The loading dialog is dismissed on every reply, but success needs what == 0 and a
            // non-null data string. Any other outcome leaves the screen open with no tip from
            // here.
            new MHandler(this, "https://api.example/api.php/userinfo/edit_password", params, false, null, null, true, false, new MHandler.DataCallBack() {
                @Override
                public void returnMessage(Message message) {
                    dialog.dismiss();
                    switch (message.what) {
                        case 0:
                            String datastring = message.getData().getString("data");
                            if (datastring != null) {
                                Common.tip(EditPasswordActivity.this, "密码修改成功");
                                // This pairs with the addActToGroup call in onCreate, which put
                                // this screen in the FindPassword group.
                                BaseActivity.destroyGroup("FindPassword");
                            }
                            break;
                    }
                }
            });
        }
    }
}
