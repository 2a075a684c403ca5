package com.iflytek.jiangxiyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduMainService;
import com.iflytek.jiangxiyun.fragments.ApplicationFragment;
import com.iflytek.jiangxiyun.fragments.DynamicFragment;
import com.iflytek.jiangxiyun.fragments.IMFragment;
import com.iflytek.jiangxiyun.fragments.MeFragment;
import com.iflytek.jiangxiyun.fragments.ResourcesFragment;
import com.iflytek.jiangxiyun.update.IVersionUpdate;
import com.iflytek.jiangxiyun.update.VersionUpdateImpl;

/**
 * 主页：动态、资源、应用、消息、我 五个标签页
 * 切换时替换页面：只有显示的页面存活（隐去的页面销毁，注销 EventBus）
 */
public class HomepageView2 extends BaseActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.homepage_tab_dynamic, R.id.homepage_tab_resources,
            R.id.homepage_tab_application, R.id.homepage_tab_im, R.id.homepage_tab_me};

    private int current = -1;
    /** 进入主页时静默检查新版本 */
    private IVersionUpdate versionUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_view2);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(0);
        startService(new Intent(this, EduMainService.class));
        versionUpdate = new VersionUpdateImpl(this);
        versionUpdate.checkVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        versionUpdate.stopUpdate();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new DynamicFragment();
            case 1:
                return new ResourcesFragment();
            case 2:
                return new ApplicationFragment();
            case 3:
                return new IMFragment();
            case 4:
                return new MeFragment();
            default:
                return null;
        }
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.homepage_content, createTab(index)).commit();
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
                    i == index ? R.color.tab_selected : R.color.tab_normal));
        }
        current = index;
    }
}
