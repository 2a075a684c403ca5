/*
 * Shows the installed version name, read from the package manager for this app's own package,
 * under a fixed prefix. The back button closes the screen.
 */
package com.iflytek.jiangxiyun.views.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;

/**
 * 关于：应用名称与当前版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        TextView version = (TextView) findViewById(R.id.about_version);
        try {
            version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label is left blank rather than showing the prefix without
            // a version.
            version.setText("");
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
