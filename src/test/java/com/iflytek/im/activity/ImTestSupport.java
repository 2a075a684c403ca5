package com.iflytek.im.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.iflytek.im.R;
import com.iflytek.im.service.CoreService;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.taskLoader.UnicExecutorPool;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.xmpp.XmppStandIn;

/** Waiting on the paused main looper, and leaving no IM session behind for the next test. */
public final class ImTestSupport {

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(Condition condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Intent waitForStartedActivity(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(new Condition() {
            public boolean holds() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Another client of the account, on a plain Smack connection, logged in. */
    public static XMPPTCPConnection connect(String login, String password) throws Exception {
        return connect(login, password, null, null);
    }

    /** The same, with a listener (if any) that hears the stanzas from the login on. */
    public static XMPPTCPConnection connect(String login, String password, StanzaListener listener, StanzaFilter filter)
            throws Exception {
        // (a busy machine now and then loses the start of a stream: such a connection is tried again)
        for (int attempt = 1; ; attempt++) {
            XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setServiceName(XmppStandIn.DOMAIN).setHost(XmppStandIn.HOST).setPort(XmppStandIn.PORT)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setUsernameAndPassword(login, password).build());
            if (listener != null) {
                connection.addAsyncStanzaListener(listener, filter);
            }
            connection.setPacketReplyTimeout(10000);
            try {
                connection.connect().login();
                return connection;
            } catch (SmackException e) {
                connection.disconnect();
                if (attempt == 3) {
                    throw e;
                }
            }
        }
    }

    /** Logs in through the IM login screen and brings up the service that Login starts, as the system does. */
    public static void login(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name_edit)).setText(login);
        ((EditText) activity.findViewById(R.id.login_pwd_edit)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        waitForStartedActivity(activity);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
    }

    public static void logout() {
        XMPPConnectionController.getInstance().logout();
        UserConfig.logoutToClear();
        UnicExecutorPool.stop();
    }
}
