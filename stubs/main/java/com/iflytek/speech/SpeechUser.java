/*
 * Stand-in for the speech SDK's user login (com.iflytek.speech), a client of a cloud speech service that
 * can't be had here. It never logs in: login reports an error to the listener, as a failed login does.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {

    public enum Login_State { Unlogin, Logined }

    private static final SpeechUser USER = new SpeechUser();

    public static SpeechUser getUser() {
        return USER;
    }

    public Login_State getLoginState() {
        return Login_State.Unlogin;
    }

    public void login(Context context, String user, String password, String params, final SpeechListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEnd(new SpeechError(SpeechError.NO_SERVICE, "speech service not available"));
            }
        });
    }
}
