package com.iflytek.im.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ImHomeLogin;
import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.im.adapter.SearchAdapter;
import com.iflytek.im.database.meta.UserDataMeta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

/** Job 6: searching contacts and groups (token 151) by name and by pinyin, on the synced IM database. */
@RunWith(XmppStandInRunner.class)
public class ImSearchTest {

    private XmppStandIn server;
    private UniversalSearcher searcher;
    private List<SearchUpshot> results;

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
        Application app = RuntimeEnvironment.getApplication();
        ImHomeLogin.logIn("1234567", "p1");
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return count(UserDataMeta.ContactTable.CONTENT_URI, "relationship=1 AND pinyin<>''") == 2
                        && count(UserDataMeta.TeamTable.CONTENT_URI, "jianpin<>''") == 1;
            }
        });

        searcher = new UniversalSearcher(app.getContentResolver()) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onQueryComplete(int token, Object cookie, Object result) {
                results = (List<SearchUpshot>) result;
            }
        };
        assertEquals("联系人|张三|拼音：ZhangSan", search("zhangs"));
        assertEquals("联系人|李四|备注：李四", search("李"));
        assertEquals("群组|教研组|拼音：JYZ", search("jyz"));
    }

    private static int count(Uri uri, String selection) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) c.close();
        }
    }

    /** Runs a contacts search (token 151) and shows the results as SearchActivity's list does. */
    private String search(String keyword) {
        results = null;
        searcher.startQuery(151, keyword);
        ImTestSupport.waitFor(new ImTestSupport.Condition() {
            public boolean holds() {
                return results != null;
            }
        });
        SearchAdapter adapter = new SearchAdapter(RuntimeEnvironment.getApplication());
        adapter.setSearchUpshot(keyword, results);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        StringBuilder shown = new StringBuilder(
                ((TextView) adapter.getView(0, null, list).findViewById(R.id.upshot_head)).getText());
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            shown.append('|').append(((TextView) row.findViewById(R.id.upshot_name)).getText())
                    .append('|').append(((TextView) row.findViewById(R.id.upshot_str)).getText());
        }
        return shown.toString();
    }
}
