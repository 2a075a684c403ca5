/*
 * Exercises the actions on a feed post from the home feed, the detail screen and the own-dynamics
 * screen: like, comment, reply, forward, and opening the detail and its image. Some tests make the
 * server fail on a chosen route. setUp makes the logged-in student follow a teacher who has one
 * post, morning, with one image attachment and one comment, so the home feed shows one row. Each
 * action is checked both in FeedApi's server-side data and in the rows the adapter renders. The
 * helpers row and commentsShown read the field list, so each test must point it at the current
 * screen's list first.
 */
package com.iflytek.jiangxiyun.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.utilities.DynamicComment;
import com.iflytek.jiangxiyun.utilities.InputDialogShare;
import com.iflytek.jiangxiyun.views.DynamicDetailActivity;
import com.iflytek.jiangxiyun.views.DynamicImageActivity;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.MyDynamicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.FeedApi;

@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest {

    private EduCloudServer server;
    private FeedApi feeds;
    private FeedApi.Feed morning;
    /**
     * uids of the logged-in student and of the teacher the student follows.
     */
    private String me, li;
    private final Phone phone = new Phone();
    /**
     * Set by each test to the ListView inside whichever PullToRefreshListView it is using.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = EduCloudServer.start();
        feeds = FeedApi.of(server);
        me = server.addUser("1234567", "pw", "学生", "张三").uid;
        li = server.addUser("7654321", "pw", "老师", "李四").uid;
        feeds.follow(me, li);
        morning = feeds.post(li, "早上好");
        morning.attachIds.add(feeds.addAttach(new byte[] {1, 2, 3}, "sun.png"));
        // One seeded comment gives the row one shown comment to start with, and a comment to reply
        // to.
        feeds.comment("feed", String.valueOf(morning.id), li, "", "欢迎");
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
    }

    private View row(int index) {
        // Adapter positions count header views, so index 0 maps to the first feed row after them;
        // e.g. with one header, row(0) renders position 1.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    /** Types into the bottom input dialog that is showing and taps its send button. */
    private void typeAndSend(String text, int sendId) {
        // The comment dialog and the forward dialog use different input ids, so the send button id
        // chosen by the caller picks which EditText is filled.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(sendId == R.id.dynamic_comment_send ? R.id.dynamic_comment_edit
                : R.id.homework_edit_comment_dialog)).setText(text);
        dialog.findViewById(sendId).performClick();
    }

    private int commentsShown() {
        // Counts the comments in the first feed row's embedded comment list, rendering the row
        // anew on each call.
        return ((ListView) row(0).findViewById(R.id.dynamic_item_comment_list)).getAdapter().getCount();
    }

    /** Once the row shows its comments, taps its comment button and lets the row reload them, as a person's pace does. */
    private void tapComment(int shown) {
        // Waits before tapping so the row has settled. It waits again afterwards so the reload the
        // tap starts has finished with the same count.
        assertTrue(phone.runUntil(() -> commentsShown() == shown, 5000));
        row(0).findViewById(R.id.dynamic_btn_comment).performClick();
        assertTrue(phone.runUntil(() -> commentsShown() == shown, 5000));
    }

    private List<FeedApi.Comment> comments() {
        return feeds.commentsOf("feed", String.valueOf(morning.id));
    }

    private void forwardedOnce(int feedsAfter) {
        // Lets any second forward request arrive before checking that the feed count is still
        // feedsAfter; a double forward would show as one extra feed.
        phone.runUntil(() -> false, 500);
        assertEquals(feedsAfter, feeds.feeds.size());
    }

    @Test
    public void commentReplyAndForwardFromMyDynamics() {
        // An own post with one comment from the teacher, so My Dynamics shows one row with one
        // comment.
        FeedApi.Feed mine = feeds.post(me, "我的第一条");
        feeds.comment("feed", String.valueOf(mine.id), li, "", "赞");
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        home.findViewById(R.id.homepage_tab_me).performClick();
        phone.runUntil(() -> home.findViewById(R.id.my_dynamic) != null, 5000);
        home.findViewById(R.id.my_dynamic).performClick();
        MyDynamicActivity my = phone.waitFor(MyDynamicActivity.class, 5000);
        list = ((PullToRefreshListView) my.findViewById(R.id.my_dynamic_list)).getRefreshableView();
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 1, 5000));

        // 评论框在"我的动态"上弹出，评论和回复都发到服务器
        tapComment(1);
        // The comment dialog must be attached to the My Dynamics activity, reached through the
        // base context of the dialog's ContextWrapper.
        assertSame(my, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        typeAndSend("写得好", R.id.dynamic_comment_send);
        // The wait below polls this same list object until it holds two comments.
        List<FeedApi.Comment> comments = feeds.commentsOf("feed", String.valueOf(mine.id));
        assertTrue(phone.runUntil(() -> comments.size() == 2
                && commentsShown() == 2, 5000));
        assertEquals("写得好", comments.get(1).content);
        ((ListView) row(0).findViewById(R.id.dynamic_item_comment_list)).performItemClick(null, 0, 0);
        // Tapping the first comment turned this send into a reply. The server stores it with a
        // reply prefix and the replied-to user's uid.
        typeAndSend("谢谢", R.id.dynamic_comment_send);
        assertTrue(phone.runUntil(() -> comments.size() == 3, 5000));
        assertEquals("回复@李四 ：谢谢", comments.get(2).content);
        assertEquals(li, comments.get(2).toUid);

        // 转发一次
        row(0).findViewById(R.id.dynamic_btn_transmit).performClick();
        typeAndSend("转发", R.id.homework_btn_submit_dialog);
        // Three feeds: morning, the own post and the forward.
        assertTrue(phone.runUntil(() -> feeds.feeds.size() == 3, 5000));
        forwardedOnce(3);
    }

    @Test
    public void likeCommentReplyAndForwardFromTheFeedAndTheDetail() {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        list = ((PullToRefreshListView) home.findViewById(R.id.fragment_dynamic_listview)).getRefreshableView();
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 1, 10000));

        // 赞
        row(0).findViewById(R.id.dynamic_btn_like).performClick();
        // The like is checked on the server first; then the row's like line must show the liker's
        // name and a count of one.
        assertTrue(phone.runUntil(() -> morning.diggUids.contains(me), 5000));
        assertEquals("张三共1人", ((TextView) row(0).findViewById(R.id.dynamic_item_like_list)).getText().toString());

        // 直接回复李四的评论（没先点评论）
        ListView commentList = (ListView) row(0).findViewById(R.id.dynamic_item_comment_list);
        // Replies straight from the comment list, without tapping the comment button first. The
        // dialog hint names the replied-to user.
        commentList.performItemClick(null, 0, 0);
        assertEquals("回复@李四:", ((DynamicComment) ShadowDialog.getLatestDialog()).editText.getHint().toString());
        typeAndSend("谢谢", R.id.dynamic_comment_send);
        assertTrue(phone.runUntil(() -> comments().size() == 2, 5000));
        assertEquals("回复@李四 ：谢谢", comments().get(1).content);
        assertEquals(li, comments().get(1).toUid);

        // 评论
        tapComment(2);
        // The comment button opens a DynamicComment dialog, the same type as the reply dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DynamicComment);
        typeAndSend("不错", R.id.dynamic_comment_send);
        // The server list, the rendered comment list and the comment button label must all reach
        // three.
        assertTrue(phone.runUntil(() -> comments().size() == 3
                && commentsShown() == 3
                && "评论（3）".equals(((TextView) row(0).findViewById(R.id.dynamic_btn_comment)).getText().toString()), 5000));
        assertEquals("不错", comments().get(2).content);

        // 转发（"我"标签页也打开过：只转发一次）
        home.findViewById(R.id.homepage_tab_me).performClick();
        // Running pending fragment transactions after each tab tap applies the switch at once, so
        // the dynamic tab's list is looked up in the fragment now shown.
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.homepage_tab_dynamic).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // The list is looked up again after the tab switch instead of reusing the earlier
        // reference.
        list = ((PullToRefreshListView) home.findViewById(R.id.fragment_dynamic_listview)).getRefreshableView();
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 1, 10000));
        row(0).findViewById(R.id.dynamic_btn_transmit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputDialogShare);
        typeAndSend("转发一下", R.id.homework_btn_submit_dialog);
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 2, 5000));
        // The forward sits at the top, its text being the forward comment followed by //@, the
        // original author and the original text.
        assertEquals("转发一下//@李四 早上好", Screens.rowText(list, 0, R.id.dynamic_text_count));
        // Index 1 of feeds.feeds is the new forward, posted under the logged-in uid.
        assertEquals(me, feeds.feeds.get(1).uid);
        // Having opened the other tab in between must not make the forward go out twice, so the
        // count stays at two.
        forwardedOnce(2);

        // 详情：评论列表、再评论、看大图
        row(1).findViewById(R.id.dynamic_item).performClick();
        // row(1) is the original post, now below the forward. Its detail lists the three comments
        // made so far.
        DynamicDetailActivity detail = phone.waitFor(DynamicDetailActivity.class, 5000);
        final ListView detailComments = (ListView) detail.findViewById(R.id.dynamic_detail_comment_list);
        assertTrue(phone.runUntil(() -> detailComments.getAdapter().getCount() == 3, 5000));
        detail.findViewById(R.id.dynamic_btn_comment).performClick();
        typeAndSend("详情里评论", R.id.dynamic_comment_send);
        assertTrue(phone.runUntil(() -> detailComments.getAdapter().getCount() == 4, 5000));
        assertEquals("详情里评论", comments().get(3).content);

        GridView images = (GridView) detail.findViewById(R.id.dynamic_detail_image_gridview);
        // Tapping the first image opens the full-size viewer; its url extra is checked against the
        // expected upload address.
        images.getAdapter().getView(0, null, images).findViewById(R.id.dynamic_item_item_image).performClick();
        DynamicImageActivity image = phone.waitFor(DynamicImageActivity.class, 5000);
        assertEquals("http://www.edu-portal.example/data/upload/feed/1", image.getIntent().getStringExtra("url"));
    }

    @Test
    public void aLikeTheServerDidNotRecordIsNotShown() {
        // Every like request now fails with an IOException, so the server never records the like.
        server.route("/EduSNS/addDigg", r -> {
            throw new IOException("down");
        });
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        list = ((PullToRefreshListView) home.findViewById(R.id.fragment_dynamic_listview)).getRefreshableView();
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 1, 10000));
        row(0).findViewById(R.id.dynamic_btn_like).performClick();
        // The like list must end up hidden, so the row does not show a like that failed.
        assertTrue(phone.runUntil(() -> row(0).findViewById(R.id.dynamic_item_like_list).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void commentsStayShownWhenReloadingThemFails() {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        list = ((PullToRefreshListView) home.findViewById(R.id.fragment_dynamic_listview)).getRefreshableView();
        assertTrue(phone.runUntil(() -> Screens.rows(list) == 1, 10000));
        // Waits for the seeded comment to show before breaking the route, so only the reload
        // fails.
        assertTrue(phone.runUntil(() -> commentsShown() == 1, 5000));
        server.route("/EduSNS/getCommentList", r -> {
            throw new IOException("down");
        });
        row(0).findViewById(R.id.dynamic_btn_comment).performClick();
        // Gives the failed reload a second to be handled before checking that the comment is still
        // listed.
        phone.runUntil(() -> false, 1000);
        assertEquals(1, commentsShown());
    }
}
