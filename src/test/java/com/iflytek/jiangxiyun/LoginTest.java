/*
 * Runs the login flow against EduCloudServer through AppLogin. It covers success for a student and
 * for a teacher who also needs IM, refusals from the server and from the client, the automatic
 * login on the next start, and the saved-account list. setUp adds one student before each test.
 * Tests that need a teacher add one themselves, start XmppStandIn, and stop it in a finally block.
 * tearDown closes the phone, stops the server and closes the user database.
 */
package com.iflytek.jiangxiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.androidsdk.common.PreferenceHelper;
import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

@RunWith(XmppStandInRunner.class)
public class LoginTest {

    private Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        EduCloudServer.start().addUser("1234567", "secret", "学生", "张三");
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
    }

    @Test
    public void aStudentLogsInToTheHomeScreenAndTheAccountIsSaved() {
        assertNotNull(AppLogin.logIn(phone, "1234567", "secret"));
        assertEquals("张三", GlobalInfoCache.getInstance().getUserInfo().getUname());
        // Reads the first row of DBUserManager, so a successful login must have stored the typed
        // password.
        assertEquals("secret", DBUserManager.getInstance().query().get(0).getPassword());
    }

    @Test
    public void aTeacherIsLoggedInToImTooAndReachesTheHomeScreen() throws Exception {
        // A teacher also logs in to IM, so a matching IM account is added before the login below.
        EduCloudServer.start().addUser("7654321", "secret", "教师", "李老师");
        XmppStandIn im = XmppStandIn.start();
        try {
            im.addUser("7654321", "secret", "李老师");
            assertNotNull(AppLogin.logIn(phone, "7654321", "secret"));
            assertTrue(UserConfig.isLogined());
            // This hasLogined flag in the LoginInfo preferences is what
            // theLoginScreenOffersTheSavedAccounts clears to get back to the login screen.
            assertTrue(new PreferenceHelper(RuntimeEnvironment.getApplication(), "LoginInfo").getBoolean("hasLogined", false));
        } finally {
            ImTestSupport.logout();
            im.stop();
        }
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginScreenWithTheServersMessage() {
        // typeAndTap is used because no home screen is expected; the toast arrives later, so it is
        // polled for.
        final LoginActivity login = AppLogin.typeAndTap(phone, "1234567", "wrong");
        phone.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The login activity must still be the current one, with the button enabled again for
        // another try.
        assertSame(login, phone.current());
        assertTrue(login.findViewById(R.id.login_button_login).isEnabled());
    }

    @Test
    public void aTeacherWithoutAnImAccountIsToldWhyOnTheLoginScreen() throws Exception {
        // No IM user is added here, so the teacher passes EduCloudServer but IM login fails with
        // its own toast text.
        EduCloudServer.start().addUser("7654321", "secret", "教师", "李老师");
        XmppStandIn im = XmppStandIn.start();
        try {
            LoginActivity login = AppLogin.typeAndTap(phone, "7654321", "secret");
            phone.runUntil(() -> "登录失败，用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertEquals("登录失败，用户名或密码错误", ShadowToast.getTextOfLatestToast());
            assertSame(login, phone.current());
        } finally {
            im.stop();
        }
    }

    @Test
    public void anEmptyPasswordIsRefusedWithoutAsking() {
        AppLogin.typeAndTap(phone, "1234567", "");
        // No wait here: the toast must already be shown right after the click, so empty fields are
        // refused before any request.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNextStartLogsInByItself() {
        AppLogin.logIn(phone, "1234567", "secret");
        // Closing and replacing the phone acts as a new start of the app, with the saved login
        // kept.
        phone.close();
        phone = new Phone();
        phone.launch();
        assertNotNull(phone.waitFor(HomepageView2.class, 10000));
        // No LoginActivity may appear in phone.shown at all, so the login screen is skipped, not
        // just left quickly.
        for (Object shown : phone.shown) {
            assertFalse(shown instanceof LoginActivity);
        }
    }

    @Test
    public void theLoginScreenOffersTheSavedAccounts() {
        AppLogin.logIn(phone, "1234567", "secret");
        phone.close();
        // Clearing hasLogined stops the automatic login, so the login screen opens with the saved
        // account filled in.
        new PreferenceHelper(RuntimeEnvironment.getApplication(), "LoginInfo")
                .putBoolean("hasLogined", false);
        phone = new Phone();
        phone.launch();
        LoginActivity login = phone.waitFor(LoginActivity.class, 5000);
        assertEquals("1234567", ((TextView) login.findViewById(R.id.login_editext_name)).getText().toString());
        ((CheckBox) login.findViewById(R.id.login_editext_check_more)).performClick();
        ListView list = (ListView) login.findViewById(R.id.login_list_name);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }
}
