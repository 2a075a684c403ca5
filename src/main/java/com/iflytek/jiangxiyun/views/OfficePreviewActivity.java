/*
 * Loads the URL passed as "previewUrl" in a WebView with JavaScript on. The default WebViewClient
 * keeps page navigation inside the view, and the view is destroyed before the activity's own
 * teardown runs.
 */
package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;

/**
 * 文档(doc / excel / ppt)在线预览: 在网页里打开 previewUrl
 */
public class OfficePreviewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.office_preview_view);
        webView = (WebView) findViewById(R.id.opv_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("previewUrl"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
