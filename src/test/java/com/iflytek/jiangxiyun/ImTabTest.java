/*
 * Logs a teacher in with one IM friend and walks the IM tab. The test leaves the tab and comes
 * back, opens the contacts page and sends a remind broadcast. It then checks the intents that
 * search and group creation start. setUp registers the teacher on EduCloudServer and both users on
 * XmppStandIn, and makes them friends. tearDown closes the phone before logging IM out and
 * stopping both servers.
 */
package com.iflytek.jiangxiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.im.activity.SearchActivity;
import com.iflytek.jiangxiyun.views.HomepageView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The home screen's IM tab: conversations and contacts pages, search, create group, the new-friend remind. */
@RunWith(XmppStandInRunner.class)
public class ImTabTest {

    private final Phone phone = new Phone();
    private XmppStandIn im;

    @Before
    public void setUp() throws Exception {
        EduCloudServer.start().addUser("1234567", "p1", "教师", "张老师");
        im = XmppStandIn.start();
        im.addUser("1234567", "p1", "张老师");
        im.addUser("7654321", "p2", "张三");
        // Without this friendship the contacts page has no buddy_name row, and the wait below
        // would never succeed.
        im.addFriends("1234567", "7654321");
    }

    @After
    public void tearDown() {
        phone.close();
        ImTestSupport.logout();
        im.stop();
        EduCloudServer.stop();
    }

    @Test
    public void conversationsContactsSearchGroupAndRemind() {
        final HomepageView2 home = AppLogin.logIn(phone, "1234567", "p1");
        home.findViewById(R.id.homepage_tab_im).performClick();
        phone.runUntil(() -> home.findViewById(com.iflytek.im.R.id.session_list) != null, 10000);
        // On the conversations page the add-user button is invisible; it only turns visible once
        // the contacts page is shown below.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btn_add_user).getVisibility());
        // away to the me tab and back: the IM tab is made anew with its pages
        home.findViewById(R.id.homepage_tab_me).performClick();
        phone.runUntil(() -> home.findViewById(R.id.my_info) != null, 5000);
        home.findViewById(R.id.homepage_tab_im).performClick();
        // The result of runUntil is asserted here, so the test fails if the session list is not
        // rebuilt after returning to the tab.
        assertTrue(phone.runUntil(() -> home.findViewById(com.iflytek.im.R.id.session_list) != null, 5000));

        // the contacts page: friends from the IM database, and the "+" button
        home.findViewById(R.id.btn_im_friend).performClick();
        // Polls until the first buddy_name view shows the friend added in setUp, as loading
        // contacts is not immediate.
        phone.runUntil(() -> {
            View name = home.findViewById(com.iflytek.im.R.id.buddy_name);
            return name != null && "张三".equals(((TextView) name).getText().toString());
        }, 20000);
        assertEquals("张三", ((TextView) home.findViewById(com.iflytek.im.R.id.buddy_name)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_add_user).getVisibility());

        // a friend request remind shows the dot on "新的朋友"
        LocalBroadcastManager.getInstance(home).sendBroadcast(
                new Intent("com.iflytek.im.remind").putExtra("extra_remind", "remind_contact"));
        // The dot is the friend_tip view inside the third child, index 2, of the contacts
        // navigator bar.
        final View tip = ((ViewGroup) home.findViewById(com.iflytek.im.R.id.address_navigator_bar)).getChildAt(2)
                .findViewById(com.iflytek.im.R.id.friend_tip);
        phone.runUntil(() -> tip.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, tip.getVisibility());

        home.findViewById(R.id.ll_im_search).performClick();
        // Search starts another activity, so the test reads the next intent Robolectric recorded
        // for home instead of looking for a view.
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check against 151.
        assertEquals(151, search.getIntExtra("search_token", 0));

        home.findViewById(R.id.btn_add_user).performClick();
        // The add menu is a PopupWindow, taken as the latest one the application shadow recorded
        // after the click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_add_group).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(PickMemberActivity.class.getName(), pick.getComponent().getClassName());
        // Again 0 is the fallback, so only an intent carrying extra_max_size 99 passes.
        assertEquals(99, pick.getIntExtra("extra_max_size", 0));
    }
}
