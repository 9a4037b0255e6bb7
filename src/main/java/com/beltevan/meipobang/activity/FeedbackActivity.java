/*
 * Sends user feedback: submit posts the trimmed message and user code, and closes the screen when
 * the reply code is 0. Both the title-bar back button and the system back key go through
 * prometToGiveupSubmitinfo, which asks for confirmation before typed text is discarded.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.loopj.android.http.RequestParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
    @ViewInject(R.id.et_msg)
    private EditText et_msg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("反馈意见");
        // Replaces the title bar's default back action so that it behaves like onBackPressed.
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prometToGiveupSubmitinfo();
            }
        });
    }

    @Event(R.id.btn_submit)
    private void onSubmitClick(View view) {
        submit();
    }

    private void submit() {
        final String msg = et_msg.getText().toString().trim();
        // Whitespace-only input is treated as empty because of the trim.
        if (msg.length() == 0)
            Common.tip(this, "请输入反馈意见");
        else {
            final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
            RequestParams SubmitParams = new RequestParams();
            SubmitParams.put("content", msg);
            SubmitParams.put("ucode", getCode());
            new MHandler(this, APIConfig.GETURL_FEEDBAKC, SubmitParams, false, null, null,
                    true, false, new MHandler.DataCallBack() {
                @Override
                public void returnMessage(Message message) {
                    dialog.dismiss();
                    // The dialog closes on any reply; non-zero codes keep the screen open with the
                    // text intact so it can be sent again.
                    switch (message.what) {
                        case 0:
                            Common.tip(FeedbackActivity.this, getString(R.string.feedback_suc));
                            myfinish();
                            break;
                    }
                }
            });
        }

    }

    /**
     * super.onBackPressed is not called, so the screen only closes through myfinish in the prompt
     * logic.
     */
    @Override
    public void onBackPressed() {
        prometToGiveupSubmitinfo();
    }


    public void prometToGiveupSubmitinfo() {
        if (et_msg.getText() != null) {
            // This check does not trim, so whitespace-only text still brings up the confirm dialog
            // even though submit would reject that text.
            if (!et_msg.getText().toString().equals("")) {
                new DialogUtil(this).commonDialog2(2, getString(R.string.prompt),
                        getString(R.string.cancel), getString(R.string.sure), null,
                        getString(R.string.isgiveup), new DialogUtil.DialogCallBack() {

                            @Override
                            public void resulthandlerI(int id) {
                                // Only callback id 2 closes the screen; any other id keeps it
                                // open.
                                if (id == 2)
                                    myfinish();
                            }
                        });
            } else {
                myfinish();
            }
        }
    }
}
