package com.iflytek.jiangxiyun.views.persionpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.ui.SmoothImageView;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.NetPanView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.FeedApi;
import stubs.server.PageApi;
import stubs.server.PanApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalPageTest {

    private final Phone phone = new Phone();
    private EduCloudServer server;
    /**
     * me logs in in every test; owner is the teacher whose page most tests open.
     */
    private EduCloudServer.Account me, owner;
    private PageApi page;
    private FeedApi feeds;

    @Before
    public void setUp() throws Exception {
        server = EduCloudServer.start();
        me = server.addUser("1234567", "pw", "学生", "张三");
        owner = server.addUser("7654321", "pw", "教师", "李老师");
        page = PageApi.of(server);
        feeds = FeedApi.of(server);
        // The follow puts owner's post in me's dynamics tab and gives owner the one fan counted on
        // his page.
        feeds.follow(me.uid, owner.uid);
        feeds.post(owner.uid, "明天上公开课");
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
        // The DBUserManager instance's database is closed last, so it is not left open into the
        // next test.
        DBUserManager.getInstance().closeDB();
    }

    @Test
    public void aUsersPageShowsTheirNameAndCounts() throws Exception {
        page.addShare(owner.uid, "教案", "pdf", new byte[10]);
        page.addShare(owner.uid, "课件", "ppt", new byte[10]);
        final PersonalPageActivity p = openOwnersPage();
        // The two addShare calls give a resource count of 2, and the single follow from setUp
        // gives a fan count of 1. Both come from the server, so the test waits for the two
        // together.
        until(() -> "2".equals(text(p, R.id.txt_res_count)) && "1".equals(text(p, R.id.txt_fans_count)));
        assertEquals("李老师", text(p, R.id.user_name));
    }

    @Test
    public void anArticleIsReadAndItsAuthorGetsAReply() throws Exception {
        // The photo's savepath is joined to the server's upload URL, so the article's img tag
        // points at an image the server holds.
        String img = "http://www.edu-cloud.example/App.EduSNS/Src/data/upload/" + page.addPhoto(owner.uid, "板书", 0x00FF00).savepath;
        PageApi.Article a = page.addArticle(owner.uid, "教学反思", "<p>课堂要多提问</p><img src=\"" + img + "\" />");
        // The owner's own comment gives the detail page one comment row; tapping that row opens a
        // reply to him.
        feeds.comment("blog", String.valueOf(a.id), owner.uid, "", "欢迎交流");
        openOwnersPage().findViewById(R.id.my_article).performClick();
        final ArticleActivity list = phone.waitFor(ArticleActivity.class, 10000);
        final ListView articles = listOf(list, R.id.list_article);
        until(() -> rows(articles) == 1);
        // Position 1 is the first article, because row 0 of the pull-to-refresh list is its
        // header.
        articles.performItemClick(null, 1, 1);
        final ArticleDetailActivity detail = phone.waitFor(ArticleDetailActivity.class, 10000);
        assertEquals("教学反思", text(detail, R.id.txt_title));
        assertTrue(text(detail, R.id.txt_intro).contains("课堂要多提问"));
        final TextView intro = (TextView) detail.findViewById(R.id.txt_intro);
        // The photo was added with colour 0x00FF00, so the first ImageSpan's centre pixel must
        // read 0xFF00FF00, with full alpha. until keeps polling because colour returns 0 for any
        // drawable that is not a bitmap.
        until(() -> colour(((Spanned) intro.getText()).getSpans(0, intro.length(), ImageSpan.class)[0].getDrawable()) == 0xFF00FF00);
        final ListView comments = (ListView) detail.findViewById(R.id.article_detail_comment_list);
        until(() -> comments.getAdapter().getCount() == 1);
        // This comment list has no pull header, so position 0 is the owner's comment.
        comments.performItemClick(null, 0, 0);
        send("写得好");
        // Two rows: the owner's comment and the reply just sent.
        until(() -> comments.getAdapter().getCount() == 2);
        FeedApi.Comment reply = feeds.commentsOf("blog", String.valueOf(a.id)).get(1);
        // Joining sender, addressee and content into one string shows all three on a failure. The
        // reply goes from me to owner, and its content carries the 回复@李老师 prefix before the typed
        // text.
        assertEquals(me.uid + " " + owner.uid + " 回复@李老师 ：写得好", reply.uid + " " + reply.toUid + " " + reply.content);
    }

    @Test
    public void aPhotoIsZoomedCommentedAndItsCommentsShown() throws Exception {
        final PageApi.Photo photo = page.addPhoto(owner.uid, "春游", 0xFF0000);
        page.addPhoto(owner.uid, "运动会", 0x0000FF);
        openOwnersPage().findViewById(R.id.my_photo).performClick();
        final PhotoActivity album = phone.waitFor(PhotoActivity.class, 10000);
        final AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.grid_photo);
        // One grid cell for each of the two photos added above.
        until(() -> grid.getChildCount() == 2);
        // The first cell is expected to be 春游, which was added first, so the preview should show
        // 0xFF0000 as the pixel 0xFFFF0000.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final ImagePreviewActivity preview = phone.waitFor(ImagePreviewActivity.class, 10000);
        until(() -> preview.findViewById(R.id.txt_comment).isShown() && shownColour(preview) == 0xFFFF0000);
        preview.findViewById(R.id.txt_comment).performClick();
        send("真漂亮");
        // The sent comment is checked on the server, within until's 15 seconds.
        until(() -> feeds.commentsOf("photo", String.valueOf(photo.id)).size() == 1);
        preview.findViewById(R.id.layout_comment_detail).performClick();
        final PhotoDetailActivity detail = phone.waitFor(PhotoDetailActivity.class, 10000);
        // the detail covers the preview, which Android then stops (the phone host does not)
        new Instrumentation().callActivityOnStop(preview);
        final ListView comments = (ListView) detail.findViewById(R.id.photo_detail_comment_list);
        // The detail starts with the one comment sent from the preview. 谢谢 makes it two, and the
        // server's second comment must be 谢谢.
        until(() -> comments.getAdapter().getCount() == 1);
        detail.findViewById(R.id.photo_detail_comment).performClick();
        send("谢谢");
        until(() -> comments.getAdapter().getCount() == 2);
        assertEquals("谢谢", feeds.commentsOf("photo", String.valueOf(photo.id)).get(1).content);
    }

    @Test
    public void aSharedResourceIsDownloadedOpenedSharedAndSaved() throws Exception {
        // The bytes are UTF-8 text, so the downloaded file and the net-disk copy can both be
        // compared as strings.
        final PageApi.Share share = page.addShare(owner.uid, "教案", "pdf", "%PDF-1.4 教案".getBytes("UTF-8"));
        openOwnersPage().findViewById(R.id.my_res).performClick();
        final ListView list = listOf(phone.waitFor(ResourceActivity.class, 10000), R.id.list_resource);
        until(() -> rows(list) == 1);
        // Position 1 skips the list's header row.
        list.performItemClick(null, 1, 1);
        final PersonResDetailActivity detail = phone.waitFor(PersonResDetailActivity.class, 10000);
        until(() -> "教案".equals(text(detail, R.id.title)));
        detail.findViewById(R.id.lk_download).performClick();
        // the file is opened by another app: wait on the looper alone so the phone does not take the intent
        long deadline = System.currentTimeMillis() + 10000;
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // gets it. The loop gives up after 10 seconds.
        while (shadowOf(detail).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // The download lands under CloudClient/Download in external storage, named from the
        // share's title 教案 and its type pdf as 教案.pdf.
        File file = new File(Environment.getExternalStorageDirectory(), "CloudClient/Download/教案.pdf");
        assertEquals("%PDF-1.4 教案", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        detail.findViewById(R.id.lk_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dynamic_comment_edit)).setText("推荐给大家");
        dialog.findViewById(R.id.dynamic_comment_send).performClick();
        // toasted scans every shown toast, so it finds 发布成功 even after earlier toasts.
        until(() -> toasted("发布成功"));
        // The share is taken as the feed the server added last; it must come from me and begin
        // with the typed text.
        FeedApi.Feed shared = feeds.feeds.get(feeds.feeds.size() - 1);
        assertTrue(shared.uid.equals(me.uid) && shared.content.startsWith("推荐给大家"));
        detail.findViewById(R.id.lk_save_to_netpan).performClick();
        until(() -> toasted("收藏成功！"));
        // Saving to the net disk must both mark the share collected and copy its bytes into me's
        // net-disk root as 教案.pdf.
        assertTrue(page.isCollected(me.uid, share.fid));
        PanApi pan = PanApi.of(server);
        assertEquals("%PDF-1.4 教案", new String(pan.child(pan.root(me.uid), "教案.pdf").bytes, "UTF-8"));
    }

    @Test
    public void aFileSharedFromTheNetDiskToThePersonalSpaceListsOnThePersonalPage() throws Exception {
        PanApi pan = PanApi.of(server);
        // The net disk starts with this one file, which is the row the long click below selects.
        pan.addFile(pan.root(me.uid), "复习提纲.doc", new byte[10]);
        // 我的网盘, started as the applications tab starts it: 分享 → 个人空间
        Activity disk = phone.start(new Intent(AppLogin.logIn(phone, "1234567", "pw"), NetPanView.class).putExtra("IsShareNetPan", false));
        final ListView files = (ListView) disk.findViewById(R.id.lv_files_list);
        until(() -> files.getAdapter().getCount() == 1);
        // The long-click listener is called directly with row 0's view, so the file is selected
        // before 分享 is tapped.
        files.getOnItemLongClickListener().onItemLongClick(files, files.getAdapter().getView(0, null, files), 0, 0);
        disk.findViewById(R.id.txt_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        // This toast is read through ShadowToast's latest text rather than through toasted's
        // custom-view lookup.
        until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // my page, started as a tap on my avatar starts it
        final Activity p = phone.start(new Intent(disk, PersonalPageActivity.class).putExtra("uid", me.uid)
                .putExtra("uName", me.uname).putExtra("avatar_middle", me.avatar));
        // The resource count reaches 1 only if the share from the net disk arrived in me's
        // personal space.
        until(() -> "1".equals(text(p, R.id.txt_res_count)));
        p.findViewById(R.id.my_res).performClick();
        final ListView list = listOf(phone.waitFor(ResourceActivity.class, 10000), R.id.list_resource);
        until(() -> rows(list) == 1);
        // The row shows the name without its extension: 复习提纲.doc is listed as 复习提纲.
        assertEquals("复习提纲", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_res_name)).getText().toString());
    }

    /** The shares of an account the server does not know: a pull to reload ends, as the first load did. */
    @Test
    public void pullingTheSharesOfAnUnknownAccountEnds() throws Exception {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        // uid 404 is not an account on the server, so the first load fails with the 获取资源失败！ toast.
        Activity shares = phone.start(new Intent(home, ResourceActivity.class).putExtra("uid", "404"));
        until(() -> toasted("获取资源失败！"));
        PullToRefreshListView pull = (PullToRefreshListView) shares.findViewById(R.id.list_resource);
        // setRefreshing starts a reload for the same unknown uid. The header, the first child of
        // adapter row 0, must then be GONE.
        pull.setRefreshing();
        ListView list = pull.getRefreshableView();
        View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void aUsersOwnFeedIsListed() throws Exception {
        PersonalPageActivity p = openOwnersPage();
        // me's post is added after the page opens and must not show in owner's feed.
        feeds.post(me.uid, "不是李老师的动态");
        p.findViewById(R.id.my_feed).performClick();
        final ListView list = listOf(phone.waitFor(FeedActivity.class, 10000), R.id.list_feed);
        until(() -> rows(list) == 1);
        View item = list.getAdapter().getView(1, null, list);
        // Row 1 is owner's one post from setUp, shown under his name.
        assertEquals("明天上公开课", ((TextView) item.findViewById(R.id.feed_item_content)).getText().toString());
        assertEquals("李老师", ((TextView) item.findViewById(R.id.feed_item_name)).getText().toString());
    }

    /** Logs in and taps the owner's avatar on his dynamic in the dynamics tab. */
    private PersonalPageActivity openOwnersPage() {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        final ListView list = listOf(home, R.id.fragment_dynamic_listview);
        // The wait ends at one row: owner's post from setUp.
        until(() -> rows(list) == 1);
        // getHeaderViewsCount is the position of the first data row; tapping its avatar image
        // opens the poster's page.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.dynamic_item_heard_image).performClick();
        return phone.waitFor(PersonalPageActivity.class, 10000);
    }

    /** Whether a ToastUtil toast with this text has been shown. */
    private static boolean toasted(String text) {
        // Only toasts with a custom view are checked, by the text in their toast_util_text view;
        // toasts without a view are skipped.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View view = toast.getView();
            if (view != null && text.equals(((TextView) view.findViewById(R.id.toast_util_text)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Types into the comment dialog that is showing and sends it. */
    private void send(String text) {
        // Waits up to 5 seconds for a dialog to be showing; the latest dialog is used either way.
        phone.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dynamic_comment_edit)).setText(text);
        dialog.findViewById(R.id.dynamic_comment_send).performClick();
    }

    private void until(Callable<Boolean> condition) {
        // A timeout fails the test here instead of returning false.
        assertTrue(phone.runUntil(condition, 15000));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // A list with no adapter yet counts 0. Otherwise headers and footers are taken off, so a
        // pull list whose adapter counts 2 with one header has 1 row.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The pull-to-refresh list's inner ListView (its header is row 0). */
    private static ListView listOf(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The colour in the middle of the photo that the preview's zoomed image shows. */
    private static int shownColour(Activity activity) {
        SmoothImageView image = find(activity.getWindow().getDecorView());
        // Returns 0 when the window holds no SmoothImageView or its drawable is not a bitmap, so
        // the caller keeps polling.
        return image == null ? 0 : colour(image.getDrawable());
    }

    private static int colour(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Samples the centre pixel as ARGB, for example (50, 40) in a 100×80 bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Depth-first search in child order: the first SmoothImageView found is returned, or null if
     * there is none.
     */
    private static SmoothImageView find(View view) {
        if (view instanceof SmoothImageView) {
            return (SmoothImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SmoothImageView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
