package com.iflytek.im.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.iflytek.im.R;
import com.iflytek.im.service.CoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Phone;

/** Test helper: logs in on the IM shell's login screen as a user would, and starts the service Login asks for. */
public final class ImHomeLogin {

    /** @return the intent the login screen starts the IM home with */
    public static Intent logIn(String account, String password) {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        Intent home = ImTestSupport.waitForStartedActivity(login);
        Robolectric.buildService(CoreService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return home;
    }

    /** On the phone: the IM login on top (else a tap on the IM launcher), typed in and tapped; @return the IM home */
    public static MainActivity logIn(Phone phone, String account, String password) {
        LoginActivity login = (LoginActivity) (phone.current() instanceof LoginActivity ? phone.current()
                : phone.launch(LoginActivity.class.getName()));
        ((EditText) login.findViewById(R.id.login_name_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return phone.waitFor(MainActivity.class, 20000);
    }
}
