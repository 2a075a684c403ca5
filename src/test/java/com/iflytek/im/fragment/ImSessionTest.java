/*
 * Exercises the conversations list on MainActivity's first tab against a new XMPP server where
 * 1234567 and 7654321 are friends. The friend sends one chat message from a plain Smack
 * connection. The test then checks the row's title, content and tip, that a tap starts
 * ChatActivity for the friend, that the long-press menu pins the row, and that the same menu then
 * offers unpinning and deletes the row. The long-press helpers reach the dialog fragment tagged
 * session_alert through the support fragment manager, and ImContactsTest also uses write.
 */
package com.iflytek.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.activity.ImHomeLogin;
import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.im.activity.MainActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The conversations list shows a friend's message with its unread count, opens the chat, pins and deletes. */
@RunWith(XmppStandInRunner.class)
public class ImSessionTest {

    /**
     * Started anew for each test in setUp and stopped in tearDown.
     */
    private XmppStandIn server;
    /**
     * The friend's connection from write; tearDown disconnects it only if the test got that far.
     */
    private XMPPTCPConnection other;

    @Before
    public void setUp() throws Exception {
        server = XmppStandIn.start();
        server.addUser("1234567", "p1", "张老师");
        server.addUser("7654321", "p2", "张三");
        server.addFriends("1234567", "7654321");
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.disconnect();
        }
        ImTestSupport.logout();
        server.stop();
    }

    @Test
    public void unreadOpenPinAndDelete() throws Exception {
        // the IM home opens on its conversations tab
        final FragmentActivity host = Robolectric.buildActivity(MainActivity.class, ImHomeLogin.logIn("1234567", "p1"))
                .setup().get();

        other = write("7654321", "p2", "你好");

        final ListView list = (ListView) host.findViewById(R.id.session_list);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // getChildCount counts rows that have been laid out, so waiting for exactly 1
                // ensures the row exists before getChildAt(0) reads it.
                return list.getChildCount() == 1;
            }
        });
        View row = list.getChildAt(0);
        assertEquals("张三", ((TextView) row.findViewById(R.id.session_title)).getText().toString());
        // The content carries the unread count in brackets before the message text; one message
        // gives [1条].
        assertEquals("[1条]你好", ((TextView) row.findViewById(R.id.session_content)).getText().toString());
        // The tip must be visible while the message is unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.session_tip).getVisibility());

        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("7654321", chat.getStringExtra(ChatActivity.PARTICIPANT_JID));

        // long press: pin, then delete
        pick(host, list, R.id.session_top);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // getItemAtPosition returns the adapter's Cursor moved to row 0, so the _priority
                // column of the top row can be read directly.
                Cursor shown = (Cursor) list.getItemAtPosition(0);
                // A positive _priority means the row is pinned; the check repeats until the
                // database change reaches the list.
                return shown != null && shown.getInt(shown.getColumnIndex("_priority")) > 0;
            }
        });
        longPress(host, list);
        // The row is now pinned, so the same menu item offers to undo it.
        assertEquals("取消置顶", ((TextView) dialog(host).getDialog().findViewById(R.id.session_top)).getText().toString());
        dialog(host).getDialog().findViewById(R.id.session_delete).performClick();
        // Deletion also reaches the list asynchronously; a count of 0 means the adapter has no row
        // left.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return list.getCount() == 0;
            }
        });
    }

    /** Another account, on a plain Smack connection, writes to the app's account 1234567. */
    static XMPPTCPConnection write(String login, String password, String body) throws Exception {
        // Connects as the given user; the caller owns the returned connection and must disconnect
        // it.
        XMPPTCPConnection connection = ImTestSupport.connect(login, password);
        // Always addressed to 1234567 at the server's domain as a chat message, whichever login
        // sends it.
        Message message = new Message("1234567@" + XmppStandIn.DOMAIN, Message.Type.chat);
        message.setBody(body);
        connection.sendStanza(message);
        return connection;
    }

    private static DialogFragment dialog(FragmentActivity host) {
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("session_alert");
    }

    private static void longPress(FragmentActivity host, ListView list) {
        // Calls the long-click listener directly instead of simulating a touch, always for the
        // first row at position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Showing the dialog is a pending transaction; running it now lets dialog(host) find the
        // dialog by its tag.
        host.getSupportFragmentManager().executePendingTransactions();
    }

    private static void pick(FragmentActivity host, ListView list, int item) {
        longPress(host, list);
        // item is a view id inside the shown dialog, such as R.id.session_top or
        // R.id.session_delete.
        dialog(host).getDialog().findViewById(item).performClick();
        // Runs any transaction the click queued before the caller checks the list.
        host.getSupportFragmentManager().executePendingTransactions();
    }
}
