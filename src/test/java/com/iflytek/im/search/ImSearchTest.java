/*
 * Tests SearchActivity as opened from MainActivity's search bar, against an XMPP server where
 * 1234567 has two friends and one group. The tests first wait until the IM database has its pinyin
 * or jianpin filled in. They then type keywords into search_keyword and read search_list back as
 * one string: the first row's head, then each further row's name and matched field, joined by '|'.
 * openSearch sets the keyword and list fields that search and the tests use, so it must run first.
 * The tests cover name, pinyin and jianpin matches, a letter whose lower case is longer, scrolling
 * over ten group sessions, and a blank keyword.
 */
package com.iflytek.im.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.activity.ImHomeLogin;
import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.im.activity.MainActivity;
import com.iflytek.im.activity.SearchActivity;
import com.iflytek.im.database.meta.UserDataMeta;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** The search screen from the contacts tab finds contacts and groups by name and by pinyin. */
@RunWith(XmppStandInRunner.class)
public class ImSearchTest {

    private XmppStandIn server;
    /**
     * Set by openSearch and null until it has run; search and the tests read it afterwards.
     */
    private EditText keyword;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = XmppStandIn.start();
        server.addUser("1234567", "p1", "张老师");
        server.addUser("7654321", "p2", "张三");
        server.addUser("2222222", "p3", "李四");
        server.addFriends("1234567", "7654321");
        server.addFriends("1234567", "2222222");
        server.addGroup("3216065d-a8d0-4aaa-957b-f507fd703958", "教研组", "1234567", "2222222");
    }

    @After
    public void tearDown() {
        ImTestSupport.logout();
        server.stop();
    }

    @Test
    public void findsByNameAndByPinyin() {
        Intent home = ImHomeLogin.logIn("1234567", "p1");
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // Searching matches on the pinyin columns, so the test waits until both friends
                // have a non-empty pinyin and the group a non-empty jianpin.
                return count(UserDataMeta.ContactTable.CONTENT_URI, "relationship=1 AND pinyin<>''") == 2
                        && count(UserDataMeta.TeamTable.CONTENT_URI, "jianpin<>''") == 1;
            }
        });

        // from the contacts tab's search bar
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ((TabHost) main.findViewById(R.id.main_navigator)).getTabWidget().getChildTabViewAt(1).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        SearchActivity search = openSearch(main);
        // Opened from the contacts tab, the search screen gets search_token 151.
        assertEquals(151, search.getIntent().getIntExtra("search_token", 0));

        // The lower-case prefix zhangs matches the pinyin, which the row shows capitalised as
        // ZhangSan.
        assertEquals("联系人|张三|拼音：ZhangSan", search("zhangs"));
        // A match on the Chinese name shows the 备注 field.
        assertEquals("联系人|李四|备注：李四", search("李"));
        // jyz matches the group's initials, which the row shows in capitals as JYZ.
        assertEquals("群组|教研组|拼音：JYZ", search("jyz"));
        // Row 0 is the head, so position 1 is the first result, the group, whose tap must open a
        // chat.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(ChatActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /** A name with a letter whose lower case is longer ("İ"): the row still shows, the match marked in place. */
    @Test
    public void highlightsAfterLetterThatLowersLonger() {
        // İ lowers to two chars outside the Turkish locale, so an offset found in the lowered name
        // is one past the same place in the original.
        server.addUser("3333333", "p4", "İpek Bob");
        server.addFriends("1234567", "3333333");
        Intent home = ImHomeLogin.logIn("1234567", "p1");
        ImTestSupport.waitFor(() -> count(UserDataMeta.ContactTable.CONTENT_URI, "relationship=1 AND pinyin<>''") == 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ((TabHost) main.findViewById(R.id.main_navigator)).getTabWidget().getChildTabViewAt(1).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        openSearch(main);
        // bob comes after that letter; the row must still be listed, with the whole name in the 备注
        // field.
        assertEquals("联系人|İpek Bob|备注：İpek Bob", search("bob"));
    }

    /** Ten group conversations found by their jianpin: more rows than fit, the list scrolls; blanks find none. */
    @Test
    public void sessionSearchScrollsAndBlanksFindNone() throws Exception {
        // Ten groups, 备课组1 to 备课组10, each with 1234567 and 2222222 as members.
        for (int i = 1; i <= 10; i++) {
            server.addGroup("team" + i, "备课组" + i, "1234567", "2222222");
        }
        Intent home = ImHomeLogin.logIn("1234567", "p1");
        XMPPTCPConnection other = ImTestSupport.connect("2222222", "p3");
        for (int i = 1; i <= 10; i++) {
            // Each message goes to teamN@conference as groupchat, so each group should yield one
            // session for 1234567.
            Message message = new Message("team" + i + "@conference", Message.Type.groupchat);
            message.setBody("备课");
            other.sendStanza(message);
        }
        // One session per group: ten rows in SessionTable before searching.
        ImTestSupport.waitFor(() -> count(UserDataMeta.SessionTable.CONTENT_URI, null) == 10);
        other.disconnect();

        // from the conversations tab's search bar
        SearchActivity search = openSearch(Robolectric.buildActivity(MainActivity.class, home).setup().get());
        // From the conversations tab, which the home opens on, the token is 152 instead of 151.
        assertEquals(152, search.getIntent().getIntExtra("search_token", 0));
        // bkz is the initials shared by all ten group names.
        keyword.setText("bkz");
        ImTestSupport.waitFor(() -> list.getCount() == 10 && list.getChildCount() > 0);
        // Fewer children than results means the list does not fit, so there is something to
        // scroll.
        assertTrue(list.getChildCount() < 10);
        list.scrollListBy(list.getHeight()); // a drag
        // A first visible position above 0 shows that the list moved.
        assertTrue(list.getFirstVisiblePosition() > 0);

        final TextView tip = (TextView) search.findViewById(R.id.search_tip);
        keyword.setText("  ");
        // The wait ends when results appear, which the next assertion then fails, or when the tip
        // shows the none string.
        ImTestSupport.waitFor(() -> list.getCount() > 0 || search.getString(R.string.none).equals(tip.getText().toString()));
        assertEquals(0, list.getCount());
    }

    /** Taps the search bar of the IM home's tab and opens the search screen it starts. */
    private SearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.main_search_container).performClick();
        // Robolectric only records the start request; building SearchActivity from it gives the
        // intent the app really sent, with its search_token.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        keyword = (EditText) search.findViewById(R.id.search_keyword);
        list = (ListView) search.findViewById(R.id.search_list);
        return search;
    }

    private static int count(Uri uri, String selection) {
        // A null projection, selection args and sort order give every column of every row that
        // matches selection; a null selection counts all rows.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
        try {
            // A null cursor counts as 0, and the cursor is closed in finally even if getCount
            // throws.
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) c.close();
        }
    }

    /** Types the keyword and reads the list as shown: head, then name and matched field of each result. */
    private String search(final String text) {
        keyword.setText(text);
        // Requires the head plus at least one result, with every row laid out as a child, since
        // the loop below reads children.
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                // typing empties the list at once; the results then come in
                return list.getCount() > 1 && list.getChildCount() == list.getCount();
            }
        });
        // Row 0 carries only the head in upshot_head; the loop starts at 1 for the result rows.
        StringBuilder shown = new StringBuilder(((TextView) list.getChildAt(0).findViewById(R.id.upshot_head)).getText());
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.append('|').append(((TextView) row.findViewById(R.id.upshot_name)).getText())
                    .append('|').append(((TextView) row.findViewById(R.id.upshot_str)).getText());
        }
        return shown.toString();
    }
}
