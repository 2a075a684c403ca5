/*
 * Drives the contacts tab of MainActivity against a freshly started XMPP server, where two users
 * are friends and share two groups. A friend row must start UserDetailActivity. After a switch to
 * the groups page, a group row must start ChatActivity with the group's id as PARTICIPANT_JID. A
 * chat message from the friend must then show up as exactly one conversation on tab 0. The rows
 * helper finds the page fragment among the contacts fragment's children and waits until its list
 * shows the expected number of rows.
 */
package com.iflytek.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.activity.ImHomeLogin;
import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.im.activity.MainActivity;
import com.iflytek.im.activity.UserDetailActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The contacts tab lists friends and groups from the IM database; a friend opens the detail, a group the chat. */
@RunWith(XmppStandInRunner.class)
public class ImContactsTest {

    /**
     * Id of the first group, later compared with the PARTICIPANT_JID extra of the chat that its
     * row opens.
     */
    private static final String TEAM = "3216065d-a8d0-4aaa-957b-f507fd703958";
    private XmppStandIn server;
    private XMPPTCPConnection other;

    @Before
    public void setUp() throws Exception {
        server = XmppStandIn.start();
        server.addUser("1234567", "p1", "张老师");
        server.addUser("7654321", "p2", "张三");
        server.addFriends("1234567", "7654321");
        server.addGroup(TEAM, "教研组", "1234567", "7654321");
        // The friend belongs to both groups, so the groups page must show exactly two rows.
        server.addGroup("5c1e8a7e-2f4b-4c1d-9e0a-3b6d2f8a9c10", "语文组", "7654321", "1234567"); // the friend is in both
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
    public void friendsAndGroups() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ImHomeLogin.logIn("1234567", "p1")).setup().get();
        ((TabHost) main.findViewById(R.id.main_navigator)).getTabWidget().getChildTabViewAt(1).performClick();
        // A tab click only queues the fragment transaction; running the pending ones makes the
        // fragment exist before findFragmentById looks it up.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment address = main.getSupportFragmentManager().findFragmentById(R.id.group_container);
        // One row is expected: 7654321 is the only friend of 1234567.
        ListView friends = rows(address, ContactFragment.class, 1);
        assertEquals("张三", ((TextView) friends.getChildAt(0).findViewById(R.id.buddy_name)).getText().toString());
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());

        // the "群组" cell shows the groups page
        ((ViewGroup) address.getView().findViewById(R.id.address_navigator_bar)).getChildAt(1).performClick();
        // Two rows: both groups that 1234567 belongs to.
        ListView groups = rows(address, GroupFragment.class, 2);
        assertEquals("教研组", ((TextView) groups.getChildAt(0).findViewById(R.id.buddy_name)).getText().toString());
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TEAM, chat.getStringExtra(ChatActivity.PARTICIPANT_JID));

        // the friend writes: one conversation
        ((TabHost) main.findViewById(R.id.main_navigator)).getTabWidget().getChildTabViewAt(0).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // write returns the friend's connection; it is stored in other so tearDown disconnects it.
        other = ImSessionTest.write("7654321", "p2", "你好");
        final ListView sessions = (ListView) main.findViewById(R.id.session_list);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return sessions.getCount() > 0;
            }
        });
        // Checked after the wait, so the single message from the friend must give exactly one
        // session row.
        assertEquals(1, sessions.getCount());
    }

    /** Waits until the page's list shows n rows. */
    private static ListView rows(final Fragment address, final Class<?> page, final int n) {
        // A one-element array so the anonymous condition can hand back the list it found.
        final ListView[] list = new ListView[1];
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // getFragments() is treated as an empty list when it returns null, which can
                // happen before any child page has been added.
                for (Fragment f : address.getChildFragmentManager().getFragments() == null
                        ? Collections.<Fragment>emptyList() : address.getChildFragmentManager().getFragments()) {
                    // Matches on the exact class, so only the requested page counts, and only once
                    // its view has been created and the list can be looked up.
                    if (f != null && f.getClass() == page && f.getView() != null) {
                        list[0] = (ListView) f.getView().findViewById(R.id.sectionList);
                    }
                }
                // The lookup repeats on every check until the page exists and its list has laid
                // out exactly n children; a count above n also keeps waiting.
                return list[0] != null && list[0].getChildCount() == n;
            }
        });
        return list[0];
    }
}
