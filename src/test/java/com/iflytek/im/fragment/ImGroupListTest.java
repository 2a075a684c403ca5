package com.iflytek.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.activity.ImHomeLogin;
import com.iflytek.im.activity.ImTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** Job 4 (groups): the groups page lists the user's groups from the IM database; a tap opens the group chat. */
@RunWith(XmppStandInRunner.class)
public class ImGroupListTest {

    private static final String TEAM = "3216065d-a8d0-4aaa-957b-f507fd703958";
    private XmppStandIn server;

    @Before
    public void setUp() throws Exception {
        server = XmppStandIn.start();
        server.addUser("1234567", "p1", "张老师");
        server.addUser("7777777", "p3", "王老师");
        server.addGroup(TEAM, "教研组", "1234567", "7777777");
    }

    @After
    public void tearDown() {
        ImTestSupport.logout();
        server.stop();
    }

    @Test
    public void groupsListedAndOpened() {
        ImHomeLogin.logIn("1234567", "p1");
        // the groups page of the contacts tab (AddressFragment is not in the build yet, so a plain host)
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GroupFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("群组", ((TextView) host.findViewById(R.id.top_title)).getText().toString());

        final ListView list = (ListView) host.findViewById(R.id.sectionList);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals("教研组", ((TextView) list.getChildAt(0).findViewById(R.id.buddy_name)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TEAM, chat.getStringExtra(ChatActivity.PARTICIPANT_JID));
        assertEquals(2, chat.getIntExtra(ChatActivity.PARTICIPANT_TYPE, 0));
    }
}
