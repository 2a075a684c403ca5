/*
 * Checks reading the home feed: paging, refresh, forwarding after paging, and the detail of a post
 * with no comments. setUp has the logged-in student follow one teacher with twelve posts. The
 * first page shows ten rows, newest first, and pulling up loads the other two. pullUp scrolls to
 * the end and sends a raw touch sequence to the PullToRefreshListView, because load-more is driven
 * by its gesture handling.
 */
package com.iflytek.jiangxiyun.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.views.DynamicDetailActivity;
import com.iflytek.jiangxiyun.views.HomepageView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.FeedApi;

@RunWith(RobolectricTestRunner.class)
public class FeedReadTest {

    private EduCloudServer server;
    private FeedApi feeds;
    private final Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        server = EduCloudServer.start();
        feeds = FeedApi.of(server);
        String me = server.addUser("1234567", "pw", "学生", "张三").uid;
        String li = server.addUser("7654321", "pw", "老师", "李四").uid;
        feeds.follow(me, li);
        // Twelve posts is more than one page: the first page holds 动态12 down to 动态3 and the next
        // page holds 动态2 and 动态1.
        for (int i = 1; i <= 12; i++) {
            feeds.post(li, "动态" + i);
        }
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
    }

    @Test
    public void theFeedOfFollowedUsersShowsWithCountsAndLoadsMoreAndRefreshes() {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.fragment_dynamic_listview);
        final ListView list = pull.getRefreshableView();
        phone.runUntil(() -> Screens.rows(list) == 10, 10000);
        assertEquals("李四", Screens.rowText(list, 0, R.id.dynamic_item_name));
        assertEquals("动态12", Screens.rowText(list, 0, R.id.dynamic_text_count));
        // Waits for the following counter to show one, since it can fill in after the feed rows;
        // the name and the follower count of zero are then read.
        phone.runUntil(() -> "1".equals(((TextView) home.findViewById(R.id.fragment_dynamic_following)).getText().toString()), 5000);
        assertEquals("张三", ((TextView) home.findViewById(R.id.fragment_dynamic_name)).getText().toString());
        assertEquals("0", ((TextView) home.findViewById(R.id.fragment_dynamic_follower)).getText().toString());

        // 滑到底部再上拉：加载下一页
        pullUp(pull, list);
        // The next page appends two rows, with the oldest post, 动态1, at index 11.
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 12, 5000));
        assertEquals("动态1", Screens.rowText(list, 11, R.id.dynamic_text_count));

        // 点"动态"数：刷新，新发的动态在最前
        feeds.post(server.accounts.get("7654321").uid, "新的动态");
        home.findViewById(R.id.fragment_layout_dynamic).performClick();
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 10 && Screens.rowText(list, 0, R.id.dynamic_text_count).equals("新的动态"), 5000));
    }

    @Test
    public void forwardingAfterLoadingMoreShowsTheFirstPageAgain() {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.fragment_dynamic_listview);
        final ListView list = pull.getRefreshableView();
        phone.runUntil(() -> Screens.rows(list) == 10, 10000);
        pullUp(pull, list);
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 12, 5000));

        // 转发后刷新：从第一页重新加载，转发的动态在最前
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.dynamic_btn_transmit).performClick();
        // The forwarded row is the first feed row, 动态12, so the forward text ends with it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.homework_edit_comment_dialog)).setText("转发");
        dialog.findViewById(R.id.homework_btn_submit_dialog).performClick();
        // Once the forward reaches the server there are thirteen feeds. The list then reloads only
        // the first page, back to ten rows with the forward first.
        assertTrue(phone.runUntil(() -> feeds.feeds.size() == 13, 5000));
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 10, 5000));
        assertEquals("转发//@李四 动态12", Screens.rowText(list, 0, R.id.dynamic_text_count));
    }

    /** A post with no comments: the server answers the comment list without "data"; the detail stays up with none. */
    @Test
    public void theDetailOfAPostWithoutCommentsStaysUp() {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.fragment_dynamic_listview)).getRefreshableView();
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 10, 10000));
        // The comment list answer carries a status but no data field, which is the case the detail
        // screen must survive.
        server.route("/EduSNS/getCommentList", r -> "{\"status\":1}");
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.dynamic_item).performClick();
        DynamicDetailActivity detail = phone.waitFor(DynamicDetailActivity.class, 5000);
        // A second of running lets the comment load finish before checking that the detail is
        // still on top with an empty comment list.
        phone.runUntil(() -> false, 1000);
        assertSame(detail, phone.current());
        assertEquals(0, ((ListView) detail.findViewById(R.id.dynamic_detail_comment_list)).getAdapter().getCount());
    }

    /** Scrolls to the bottom and pulls up, as a finger would: the feed loads its next page. */
    private void pullUp(PullToRefreshListView pull, ListView list) {
        // Selecting the second-to-last position and waiting until the last is visible puts the
        // list at its end, where an upward pull loads more.
        list.setSelection(list.getCount() - 2);
        phone.runUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 3000);
        // All events share one timestamp. The finger goes down at y 300, moves up to 100 and then
        // 50, a 250-pixel upward drag, and lifts.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50, 0));
    }
}
