/*
 * Starts the app on a new Phone with no account set up and expects the launcher to reach the login
 * screen, with its login button showing its label.
 */
package com.iflytek.jiangxiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.iflytek.jiangxiyun.views.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void withNoSavedAccountTheLauncherShowsTheLoginScreen() {
        phone.launch();
        LoginActivity login = phone.waitFor(LoginActivity.class, 5000);
        assertNotNull(login);
        // The button text shows that the login layout was inflated, not only that the activity
        // started.
        assertEquals("登录", ((Button) login.findViewById(R.id.login_button_login)).getText().toString());
    }
}
