/*
 * Base activity that adds each created activity to the application's shared activityList and
 * removes it on destruction, so the list holds the live instances. killAllActivity finishes every
 * registered one. getAllActivity returns that same list, so callers see and can change the shared
 * state. getApp returns null until super.onCreate has run.
 */
package com.iflytek.jiangxiyun.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Activity基类
 * 功能：1.获取全局的application,
 *      2.退出应用程序，结束任务栈中的所有activity
 *      3.获取任务栈中的所有activity
 */
public class BaseActivity extends FragmentActivity {
    private EduApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (EduApplication) getApplicationContext();
        //将当前新建的activity添加到任务栈中
        app.activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.activityList.remove(this);
    }

    /**
     * 获得当前app运行的AppContext
     *
     * @return AppContext
     */
    public EduApplication getApp() {
        return app;
    }

    /**
     * 结束当前任务栈中的所有activity
     */
    public void killAllActivity() {
        for (Activity activity : app.activityList) {
            activity.finish();
        }
    }

    /**
     * 获取当前任务栈中所有activity
     */
    public List<Activity> getAllActivity() {
        return app.activityList;
    }
}
