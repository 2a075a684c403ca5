/*
 * Checks that when the same account connects a second time from another client, the IM screen on
 * the phone ends its session and returns to LoginActivity. One XMPP server is started for the
 * whole class and shared by both tests, so after each test the Phone is closed, the second
 * connection is dropped and the app is logged out. The first test logs in by submitting a Login
 * task itself and then creates CoreService from the start request the task left behind. The second
 * logs in through ImHomeLogin, opens a group chat and then checks every activity the phone still
 * shows.
 */
package com.iflytek.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.iflytek.im.R;
import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.service.CoreService;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Login;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Phone;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The same account logs in elsewhere; the shown IM screen logs out and returns to the IM login. */
@RunWith(XmppStandInRunner.class)
public class KickOutTest {

    private static XmppStandIn server;
    /**
     * The second login of the same account, kept in a field so logout() can disconnect it even
     * when an assertion has failed; it stays null if the test failed before connecting.
     */
    private XMPPTCPConnection elsewhere;
    private final Phone phone = new Phone();

    @BeforeClass
    public static void startServer() throws Exception {
        server = XmppStandIn.start();
        server.addUser("1234567", "p1", "张老师");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void logout() {
        phone.close();
        if (elsewhere != null) {
            elsewhere.disconnect();
        }
        ImTestSupport.logout();
    }

    @Test
    public void secondLoginOfTheSameAccountReturnsToLogin() throws Exception {
        final KickOutActivity screen = (KickOutActivity) phone.start(new Intent(RuntimeEnvironment.getApplication(), KickOutActivity.class));
        // A one-element array so the anonymous callback can set it; with |= it stays true once any
        // message has reported LOAD_SUCCESS.
        final boolean[] loaded = new boolean[1];
        MyConnectionConfiguration.getInstance().setLoginInfo("1234567", "p1");
        UnicExecutorPool.getInstance().submit(new Login(screen, MyConnectionConfiguration.getInstance(), false,
                new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        loaded[0] |= msg.what == Login.LOAD_SUCCESS;
                        // Returning false leaves the message unconsumed, so the Handler's own
                        // handling still runs.
                        return false;
                    }
                }));
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return loaded[0];
            }
        });
        // Robolectric only records the service start that Login asked for, so the test creates
        // CoreService from that intent itself; without this the service would never run.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CoreService.class, serviceIntent).create();

        // Connecting with the same user and password from a plain Smack connection is the second
        // login that triggers the kick-out.
        elsewhere = ImTestSupport.connect("1234567", "p1");

        // The assertions below expect the next activity started from screen to be LoginActivity, a
        // login_conflict toast, the IM screen finishing and UserConfig no longer logged in.
        Intent next = ImTestSupport.waitForStartedActivity(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(screen.getString(R.string.login_conflict), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(UserConfig.isLogined());
    }

    @Test
    public void aKickOutInAChatLeavesNoImScreenUnderTheLogin() throws Exception {
        // (an account of its own: the sessions that the other test ended may still be closing)
        server.addUser("2345678", "p2", "李老师");
        server.addGroup("team-1", "教研组", "2345678");
        // Logs in through the IM home, then launches the team-1 group chat on top of it, so two IM
        // screens are stacked when the kick-out comes.
        ChatActivity.launch(ImHomeLogin.logIn(phone, "2345678", "p2"), "team-1", "教研组", 2);
        phone.waitFor(ChatActivity.class, 10000);
        elsewhere = ImTestSupport.connect("2345678", "p2");
        LoginActivity login = phone.waitFor(LoginActivity.class, 20000);
        // Every activity the phone still shows must be either the new login or finishing, so
        // neither the home nor the chat is left under the login.
        for (Activity shown : phone.shown) {
            assertTrue(shown == login || shown.isFinishing());
        }
    }
}
