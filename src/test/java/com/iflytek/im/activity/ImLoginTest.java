/*
 * Checks the IM login screen against the server in three steps: an empty name is refused with a
 * toast, a wrong password is refused by the server and leaves the screen open, and the right
 * password starts MainActivity and finishes the login screen. The server starts once for the
 * class, and each test ends with a logout so that no session carries over.
 */
package com.iflytek.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.iflytek.im.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.xmpp.XmppStandInRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.xmpp.XmppStandIn;

/** Log in to IM from the IM shell's login screen. */
@RunWith(XmppStandInRunner.class)
public class ImLoginTest {

    /**
     * The server is static so that it is started and stopped once and shared by every test in the
     * class.
     */
    private static XmppStandIn server;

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
        // Clears the connection, the stored user and the executor pool before the next test.
        ImTestSupport.logout();
    }

    @Test
    public void emptyFieldWrongPasswordThenRightOne() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.login_name_edit);
        EditText password = (EditText) activity.findViewById(R.id.login_pwd_edit);

        name.setText("");
        password.setText("p1");
        activity.findViewById(R.id.login_btn).performClick();
        // The empty-name check produces its toast as soon as the button is clicked, so the test
        // reads it without waiting.
        assertEquals(activity.getString(R.string.username_password_cannot_null), ShadowToast.getTextOfLatestToast());

        name.setText("1234567");
        password.setText("wrong");
        activity.findViewById(R.id.login_btn).performClick();
        final String unauthorized = activity.getString(R.string.login_fail_unauthorized);
        // The server's refusal arrives asynchronously, so the test polls until the unauthorized
        // toast appears.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return unauthorized.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(activity.isFinishing());
        // A refused login starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText("p1");
        activity.findViewById(R.id.login_btn).performClick();
        // Waits for the asynchronous login to start the home screen.
        Intent next = ImTestSupport.waitForStartedActivity(activity);
        assertEquals("com.iflytek.im.activity.MainActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
