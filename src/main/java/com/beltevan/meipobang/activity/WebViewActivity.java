package com.beltevan.meipobang.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.util.APIConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 网页: shows the page at extra "url" under the title in extra "data". Server-relative paths get
 * the server's base url in front.
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.webview)
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText(getIntent().getStringExtra("data"));
        String url = getIntent().getStringExtra("url");
        // Example: "/news/1.html" becomes APIConfig.dase_url + "/news/1.html". Absolute URLs and
        // null are passed on unchanged.
        if (url != null && url.startsWith("/")) url = APIConfig.dase_url + url;
        // Links open inside this page rather than in a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first. The activity closes only from the first page.
        if (webview.canGoBack()) webview.goBack();
        else super.onBackPressed();
    }
}
