/*
 * Collects one line of text and returns it to the calling screen. A non-blank entry is trimmed and
 * sent back as the data extra with RESULT_OK before the screen closes; a blank one only shows a
 * prompt and keeps the screen open.
 */
package com.beltevan.meipobang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.util.Common;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit)
public class EditActivity extends BaseActivity {
    @ViewInject(R.id.et_data)
    private EditText et_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("编辑");
    }

    @Event(R.id.btn_submit)
    private void onSubmitClick(View view) {
        String data = et_data.getText().toString().trim();
        // Whitespace-only input counts as empty because of the trim above.
        if (data.length() > 0) {
            Intent mIntent = new Intent();
            mIntent.putExtra("data", data);
            // 设置结果，并进行传送
            this.setResult(RESULT_OK, mIntent);
            myfinish();
        } else
            Common.tip(this, "请输入数据");
    }
}
