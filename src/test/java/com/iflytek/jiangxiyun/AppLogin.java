/*
 * Drives the login screen in tests. typeAndTap launches the app, fills the name and password
 * fields and clicks login. logIn calls it and then waits for HomepageView2.
 */
package com.iflytek.jiangxiyun;

import android.widget.EditText;

import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.LoginActivity;

import stubs.host.Phone;

/** Test helper: from the app's start, logs in on the login screen as a user would. */
public class AppLogin {

    /**
     * Returns right after the click without waiting for a reply, so callers can check toasts or
     * that this screen stays current.
     */
    public static LoginActivity typeAndTap(Phone phone, String account, String password) {
        phone.launch();
        LoginActivity login = phone.waitFor(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.login_editext_name)).setText(account);
        ((EditText) login.findViewById(R.id.login_editext_passwd)).setText(password);
        login.findViewById(R.id.login_button_login).performClick();
        return login;
    }

    public static HomepageView2 logIn(Phone phone, String account, String password) {
        typeAndTap(phone, account, password);
        return phone.waitFor(HomepageView2.class, 20000);
    }
}
