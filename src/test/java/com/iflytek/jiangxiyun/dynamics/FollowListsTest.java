/*
 * Covers the follower and following lists and the own-dynamics list. setUp makes one teacher
 * follow the logged-in student and the student follow another teacher, so each counter starts at
 * one. Tests open a list from a home-screen counter through open, tap row buttons and accept with
 * Screens.confirm. They check both the toast and the follower pairs FeedApi keeps, through
 * follows.
 */
package com.iflytek.jiangxiyun.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.MyDynamicActivity;
import com.iflytek.jiangxiyun.views.UserFollowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.FeedApi;

@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

    private EduCloudServer server;
    private FeedApi feeds;
    private String me, li, wang;
    private final Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        server = EduCloudServer.start();
        feeds = FeedApi.of(server);
        me = server.addUser("1234567", "pw", "学生", "张三").uid;
        li = server.addUser("7654321", "pw", "老师", "李四").uid;
        wang = server.addUser("5555555", "pw", "老师", "王五").uid;
        // Arguments go follower first, then followed, matching the pair order that follows()
        // searches.
        feeds.follow(li, me);
        feeds.follow(me, wang);
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
    }

    private boolean follows(String uid, String fid) {
        // Scans the pairs and returns true on the first one whose element 0 is uid and element 1
        // is fid.
        for (String[] pair : feeds.follows) {
            if (pair[0].equals(uid) && pair[1].equals(fid)) {
                return true;
            }
        }
        return false;
    }

    private UserFollowActivity open(HomepageView2 home, int counter, final int rows) {
        home.findViewById(counter).performClick();
        UserFollowActivity follow = phone.waitFor(UserFollowActivity.class, 5000);
        final ListView list = (ListView) follow.findViewById(R.id.follow_list);
        // Waiting for the exact row count lets callers assert the list has fully loaded.
        assertTrue(phone.runUntil(() -> list.getAdapter().getCount() == rows, 5000));
        return follow;
    }

    private View row(UserFollowActivity follow, int index) {
        ListView list = (ListView) follow.findViewById(R.id.follow_list);
        return list.getAdapter().getView(index, null, list);
    }

    @Test
    public void followBackAFollowerAndUnfollowFromTheFollowingList() {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        // Waits for the follower counter to show one before opening the list.
        phone.runUntil(() -> "1".equals(((TextView) home.findViewById(R.id.fragment_dynamic_follower)).getText().toString()), 5000);

        UserFollowActivity followers = open(home, R.id.fragment_layout_follower, 1);
        assertEquals("粉丝", ((TextView) followers.findViewById(R.id.follow_title)).getText().toString());
        assertEquals("李四", ((TextView) row(followers, 0).findViewById(R.id.follow_text_name)).getText().toString());
        // The friend mark stays hidden while the follow is one-way.
        assertEquals(View.GONE, row(followers, 0).findViewById(R.id.btn_fo_friend).getVisibility());
        row(followers, 0).findViewById(R.id.btn_fo_add).performClick();
        Screens.confirm();
        assertTrue(phone.runUntil(() -> "关注成功".equals(Screens.toast()), 5000));
        assertTrue(follows(me, li));
        // After following back, a freshly rendered row shows the friend mark.
        assertEquals(View.VISIBLE, row(followers, 0).findViewById(R.id.btn_fo_friend).getVisibility());
        followers.finish();

        // Following has two rows after the follow back, with the account followed in setUp first.
        UserFollowActivity following = open(home, R.id.fragment_layout_following, 2);
        assertEquals("王五", ((TextView) row(following, 0).findViewById(R.id.follow_text_name)).getText().toString());
        // On an already-followed row the same btn_fo_add button unfollows, as the toast and the
        // removed pair show.
        row(following, 0).findViewById(R.id.btn_fo_add).performClick();
        Screens.confirm();
        assertTrue(phone.runUntil(() -> "取消关注成功".equals(Screens.toast()), 5000));
        assertFalse(follows(me, wang));
    }

    @Test
    public void myDynamicsListsOnlyMyOwnPosts() {
        // The posts are interleaved with another user's, so the list must filter by author and
        // show only the two own posts, newest first.
        feeds.post(me, "我的第一条");
        feeds.post(wang, "王五的动态");
        feeds.post(me, "我的第二条");
        AppLogin.logIn(phone, "1234567", "pw");
        // 如"我"页面那样打开：userInfo + type "me"
        Intent intent = new Intent(phone.current(), MyDynamicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", GlobalInfoCache.getInstance().getUserInfo());
        intent.putExtras(bundle);
        intent.putExtra("type", "me");
        phone.current().startActivity(intent);
        MyDynamicActivity mine = phone.waitFor(MyDynamicActivity.class, 5000);
        final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.my_dynamic_list)).getRefreshableView();
        // Two rows in reverse posting order, and the other user's post is absent.
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 2, 5000));
        assertEquals("我的第二条", Screens.rowText(list, 0, R.id.dynamic_text_count));
        assertEquals("我的第一条", Screens.rowText(list, 1, R.id.dynamic_text_count));
    }
}
