package com.iflytek.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.iflytek.im.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The IM home's three tabs with their red dots, the "+" menu, the search bar and the chat-back broadcast. */
@RunWith(XmppStandInRunner.class)
public class ImHomeTest {

    private XmppStandIn server;

    @Before
    public void setUp() throws Exception {
        server = XmppStandIn.start();
        server.addUser("1234567", "p1", "张老师");
    }

    @After
    public void tearDown() {
        ImTestSupport.logout();
        server.stop();
    }

    @Test
    public void tabsDotsMenuSearchAndChatBack() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, ImHomeLogin.logIn("1234567", "p1"))
                .setup().get();
        TextView title = (TextView) main.findViewById(R.id.head_content);
        assertEquals("消息", title.getText().toString());
        final TabHost tabs = (TabHost) main.findViewById(R.id.main_navigator);
        final View contactDot = tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.main_navigator_tip);
        assertEquals(View.GONE, contactDot.getVisibility());

        // a contact remind while the sessions tab shows: the contacts tab gets its red dot, opening it clears it
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent(MainActivity.ACTION_REMIND).putExtra(MainActivity.EXTRA_REMIND, "remind_contact"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, contactDot.getVisibility());
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("通讯录", title.getText().toString());
        assertEquals(View.GONE, contactDot.getVisibility());

        // the search bar on the contacts tab searches contacts (151)
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.main_search_container).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(151, search.getIntExtra("search_token", 0));

        // "+": group chat picks up to 99 members, add friend opens the friend search
        assertEquals(PickMemberActivity.class.getName(), menu(main, 1).getComponent().getClassName());
        assertEquals(99, menu(main, 1).getIntExtra("extra_max_size", 0));
        assertEquals(BlurFriendActivity.class.getName(), menu(main, 0).getComponent().getClassName());

        // settings tab has no "+" and no search bar; coming back from a chat shows the sessions tab
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_search_container).getVisibility());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivity.ACTION_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getCurrentTab());
        assertEquals("消息", title.getText().toString());
    }

    /** Taps "+" and the menu item at pos; returns the screen it starts. */
    private static Intent menu(MainActivity main, int pos) {
        main.findViewById(R.id.head_operate).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
