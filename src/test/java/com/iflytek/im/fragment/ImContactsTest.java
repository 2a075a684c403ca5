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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** Job 4: the contacts tab lists friends and groups from the IM database; a friend opens the detail, a group the chat. */
@RunWith(XmppStandInRunner.class)
public class ImContactsTest {

    private static final String TEAM = "3216065d-a8d0-4aaa-957b-f507fd703958";
    private XmppStandIn server;

    @Before
    public void setUp() throws Exception {
        server = XmppStandIn.start();
        server.addUser("1234567", "p1", "张老师");
        server.addUser("7654321", "p2", "张三");
        server.addFriends("1234567", "7654321");
        server.addGroup(TEAM, "教研组", "1234567", "7654321");
    }

    @After
    public void tearDown() {
        ImTestSupport.logout();
        server.stop();
    }

    @Test
    public void friendsAndGroups() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ImHomeLogin.logIn("1234567", "p1")).setup().get();
        ((TabHost) main.findViewById(R.id.main_navigator)).getTabWidget().getChildTabViewAt(1).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment address = main.getSupportFragmentManager().findFragmentById(R.id.group_container);
        ListView friends = oneRow(address, ContactFragment.class);
        assertEquals("张三", ((TextView) friends.getChildAt(0).findViewById(R.id.buddy_name)).getText().toString());
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());

        // the "群组" cell shows the groups page
        ((ViewGroup) address.getView().findViewById(R.id.address_navigator_bar)).getChildAt(1).performClick();
        ListView groups = oneRow(address, GroupFragment.class);
        assertEquals("教研组", ((TextView) groups.getChildAt(0).findViewById(R.id.buddy_name)).getText().toString());
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TEAM, chat.getStringExtra(ChatActivity.PARTICIPANT_JID));
    }

    /** Waits until the page's list shows one row. */
    private static ListView oneRow(final Fragment address, final Class<?> page) {
        final ListView[] list = new ListView[1];
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                for (Fragment f : address.getChildFragmentManager().getFragments() == null
                        ? Collections.<Fragment>emptyList() : address.getChildFragmentManager().getFragments()) {
                    if (f != null && f.getClass() == page && f.getView() != null) {
                        list[0] = (ListView) f.getView().findViewById(R.id.sectionList);
                    }
                }
                return list[0] != null && list[0].getChildCount() == 1;
            }
        });
        return list[0];
    }
}
