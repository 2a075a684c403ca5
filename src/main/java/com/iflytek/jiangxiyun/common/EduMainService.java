/*
 * Service that allows no binding and only caches the application object when created. exitApp
 * stops it with an Intent resolved by its action string within this app's package, so that string
 * must match the service's declaration.
 */
package com.iflytek.jiangxiyun.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class EduMainService extends Service {
    private EduApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (EduApplication) getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 退出service
     */
    public static void exitApp(Context context) {
        Intent it = new Intent("com.iflytek.EducationCloudClient.common.EduMainService");
        it.setPackage(context.getPackageName());
        context.stopService(it);
    }
}
