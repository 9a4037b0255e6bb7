package com.beltevan.meipobang.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.util.SystemUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们: the app name and its version.
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tv_title exists only after super.onCreate has injected the views and built the title
        // bar.
        tv_title.setText("关于我们");
        tv_version.setText("版本 " + SystemUtil.getVersionName(this));
    }
}
