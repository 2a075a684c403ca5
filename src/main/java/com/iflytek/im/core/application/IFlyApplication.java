/*
 * Application subclass that, on creation, publishes the application context in a static field and
 * binds the Preferences singleton to it.
 */
package com.iflytek.im.core.application;

import android.app.Application;
import android.content.Context;

import com.iflytek.im.core.config.Preferences;

public class IFlyApplication extends Application {

    public static Context iafContext;

    @Override
    public void onCreate() {
        super.onCreate();
        iafContext = getApplicationContext();

        Preferences.getInstance().init(this);
    }
}
