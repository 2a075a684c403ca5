package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;

/**
 * 在线预览: 用网页播放服务器转换好的预览(previewUrl)
 */
public class FlashPlayerView extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_player_view);
        webView = (WebView) findViewById(R.id.fpv_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("previewUrl"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
