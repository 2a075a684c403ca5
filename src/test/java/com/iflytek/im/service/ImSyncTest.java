package com.iflytek.im.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatTest;
import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.im.activity.LoginActivity;
import com.iflytek.im.database.meta.UserDataMeta;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** After login CoreService keeps the IM database in sync and takes in messages. */
@RunWith(XmppStandInRunner.class)
public class ImSyncTest {

    private static XmppStandIn server;
    private XMPPTCPConnection other;

    @BeforeClass
    public static void startServer() throws Exception {
        server = XmppStandIn.start();
        server.addUser("1234567", "p1", "张老师");
        server.addUser("7654321", "p2", "李老师").photo = "avatar-li";
        server.addFriends("1234567", "7654321");
        server.addUser("7777777", "p3", "王老师");
        server.addGroup("3216065d-a8d0-4aaa-957b-f507fd703958", "教研组", "1234567", "7777777");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void logout() {
        if (other != null) {
            other.disconnect();
        }
        ImTestSupport.logout();
    }

    @Test
    public void rosterGroupsAndIncomingMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name_edit)).setText("1234567");
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText("p1");
        login.findViewById(R.id.login_btn).performClick();
        ImTestSupport.waitForStartedActivity(login);

        // the system starts the service that Login asked for
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals("com.iflytek.im.core_service", serviceIntent.getAction());
        Robolectric.buildService(CoreService.class, serviceIntent).create().startCommand(0, 1);

        final List<String> reminds = new ArrayList<String>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reminds.add(intent.getStringExtra("extra_remind"));
            }
        }, new IntentFilter("com.iflytek.im.remind"));

        // roster with its rosterext names and avatars (the friend is in no group, so only rosterext gives
        // the avatar; it comes after the presence is sent), and the group list, end up in the IM database
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return "李老师|avatar-li|1".equals(ChatTest.row(UserDataMeta.ContactTable.CONTENT_URI,
                        "name,photo,relationship", "jid='7654321'"));
            }
        });
        assertEquals("教研组|1234567,7777777,|2", ChatTest.row(UserDataMeta.TeamTable.CONTENT_URI,
                "team_name,members,member_count", "teamid='3216065d-a8d0-4aaa-957b-f507fd703958'"));
        assertEquals("5", ChatTest.row(UserDataMeta.ContactTable.CONTENT_URI, "relationship", "jid='1234567'"));

        // a message from the friend arrives and is stored as a session with its unread count
        other = ImTestSupport.connect("7654321", "p2");
        // (one at a time: Vysper's relay does not keep the order of two quick messages)
        sendChat("你好");
        waitForSession("你好|1|1");
        sendChat("在吗");
        waitForSession("在吗|2|1");
        // the red-dot remind for the sessions tab is broadcast
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return reminds.contains("remind_session");
            }
        });
    }

    private static void waitForSession(final String contentUnreadType) {
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return contentUnreadType.equals(ChatTest.row(UserDataMeta.SessionTable.CONTENT_URI,
                        "content,unread,come_from", "_participantid='7654321'"));
            }
        });
    }

    private void sendChat(String text) throws Exception {
        Message message = new Message("1234567@" + XmppStandIn.DOMAIN, Message.Type.chat);
        message.setBody(text);
        other.sendStanza(message);
    }

}
