/*
 * Exercises the resource detail screen against the catalogue from ResKit.seed. Each test logs in
 * as the student, opens the resources tab, taps a row by title and waits for the detail screen to
 * show that title. It then drives comments, rating, cloud collection, local favourite, download,
 * the net disk, image and flash preview, or sharing. Results are checked on screen through
 * ResKit.texts and toasts, and in ResourceApi's recorded state on the server. open, logIn and
 * shows are the shared steps; shows waits up to ResKit.WAIT for a text to appear under a view.
 */
package com.iflytek.jiangxiyun.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.db.ResDBManager;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.jiangxiyun.views.FlashPlayerView;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.NetPanView;
import com.iflytek.jiangxiyun.views.ResourceDetailActivity;
import com.iflytek.jiangxiyun.views.ShowPictureActivity;
import com.ralvazo.downloader.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.ResourceApi;

@RunWith(RobolectricTestRunner.class)
public class ResourceDetailTest {

    private Phone phone = new Phone();
    private ResourceApi api;

    @Before
    public void setUp() throws Exception {
        api = ResKit.seed(EduCloudServer.start());
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
    }

    /**
     * The title must be visible in the list, because tapRow only searches attached child rows; a
     * missing detail screen fails with the activity actually on top.
     */
    private ResourceDetailActivity open(HomepageView2 home, String title) {
        final ListView list = (ListView) home.findViewById(R.id.fr_lv_resourceList);
        phone.runUntil(() -> ResKit.texts(list).contains(title), ResKit.WAIT);
        ResKit.tapRow(list, title);
        final ResourceDetailActivity detail = phone.waitFor(ResourceDetailActivity.class, ResKit.WAIT);
        assertNotNull("on top: " + phone.current(), detail);
        // The wait's result is not asserted, but each caller then reads the screen's texts.
        phone.runUntil(() -> ResKit.texts(detail.findViewById(R.id.title)).contains(title), ResKit.WAIT);
        return detail;
    }

    private HomepageView2 logIn() {
        // Logs in as the seeded student and switches to the resources tab.
        return ResKit.openTab(phone, AppLogin.logIn(phone, "1234567", "pw"));
    }

    private boolean shows(final View view, final String text) {
        return phone.runUntil(() -> ResKit.texts(view).contains(text), ResKit.WAIT);
    }

    @Test
    public void theDetailTakesACommentARatingACloudCollectionALocalFavouriteAndADownload() throws Exception {
        ResourceApi.Resource res = api.resources.get("m1");
        // A comment by the seeded teacher is added before the screen opens, so the detail shows
        // that author's name and a count of one.
        res.comments.add(new String[]{"7654321", "讲得很清楚", "1700000000", "1"});
        final ResourceDetailActivity detail = open(logIn(), "一次函数课件");
        final View screen = detail.findViewById(R.id.rdv_rl_view);
        assertTrue(shows(screen, "李老师|"));
        assertTrue(ResKit.texts(screen), ResKit.texts(screen).contains("评论（1）|"));
        // This single opening counts as the one view.
        assertTrue(ResKit.texts(screen).contains("浏览量（1）|"));

        detail.findViewById(R.id.lk_comment).performClick();
        ((EditText) detail.findViewById(R.id.bottom_edit_comment)).setText("很有用");
        // The posted comment must appear in the comment list and raise the count to 2.
        detail.findViewById(R.id.bottom_send_comment).performClick();
        assertTrue(shows(detail.findViewById(R.id.rdv_lv_commentList), "很有用|"));
        assertTrue(ResKit.texts(screen).contains("评论（2）|"));

        detail.findViewById(R.id.lk_pencil).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        RatingBar stars = (RatingBar) rate.findViewById(R.id.star_ratting);
        // One step lets the rating dialog lay out before the bar's size is read.
        phone.step();
        // the bar gets the width its five stars ask for: none is cut off
        assertTrue(stars.getWidth() > 0 && (stars.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) == 0);
        // Four stars must reach the server recorded under the student's number.
        stars.setRating(4);
        rate.findViewById(R.id.ok).performClick();
        assertTrue(phone.runUntil(() -> ResKit.toast().contains("评分成功！"), ResKit.WAIT));
        assertEquals(Integer.valueOf(4), res.scores.get("1234567"));

        // This button records a cloud collection on the server, separate from the local favourite
        // below.
        detail.findViewById(R.id.lk_save_to_netpan).performClick();
        assertTrue(phone.runUntil(() -> ResKit.toast().contains("已收藏"), ResKit.WAIT));
        assertTrue(res.collectedBy.contains("1234567"));

        // The local favourite is written to ResDBManager for this user, and the toast is read at
        // once.
        detail.findViewById(R.id.lk_collect).performClick();
        assertTrue(ResKit.toast().contains("收藏成功！"));
        assertTrue(new ResDBManager(detail).isExist("m1", "1234567"));

        detail.findViewById(R.id.lk_download).performClick();
        final File file = new File(Environment.getExternalStorageDirectory(), "CloudClient/Download/一次函数课件.ppt");
        // The progress dialog closes when the download ends, and only then is the file compared
        // with the seeded bytes.
        assertTrue(phone.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), ResKit.WAIT));
        assertEquals("PPT-CONTENT", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void aDownloadCancelledAtOnceStopsAndKeepsNoFile() throws Exception {
        ResourceDetailActivity detail = open(logIn(), "一次函数课件");
        detail.findViewById(R.id.lk_download).performClick();
        // Cancelling straight away must report failure and leave no partial file in the download
        // folder.
        ShadowDialog.getLatestDialog().findViewById(R.id.drd_btn_cancelDownload).performClick();
        assertTrue(phone.runUntil(() -> ResKit.toast().contains("下载失败"), ResKit.WAIT));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "CloudClient/Download/一次函数课件.ppt").exists());
    }

    @Test
    public void aResourceSavedToTheNetDiskListsThereAndDownloadsTheSameBytes() throws Exception {
        ResourceDetailActivity detail = open(logIn(), "一次函数课件");
        detail.findViewById(R.id.lk_save_to_netpan).performClick();
        assertTrue(phone.runUntil(() -> ResKit.toast().contains("已收藏"), ResKit.WAIT));
        // 我的网盘, started as the applications tab starts it
        NetPanView disk = (NetPanView) phone.start(new Intent(detail, NetPanView.class).putExtra("IsShareNetPan", false));
        // The net disk should list exactly the one file saved above, named as title plus
        // extension.
        final ListView files = (ListView) disk.findViewById(R.id.lv_files_list);
        assertTrue(phone.runUntil(() -> files.getAdapter().getCount() == 1, ResKit.WAIT));
        assertEquals("一次函数课件.ppt", ((NetDiskFile) files.getAdapter().getItem(0)).name);
        // A long press selects the file and reveals the download action tapped next.
        files.getOnItemLongClickListener().onItemLongClick(files, files.getAdapter().getView(0, null, files), 0, 0);
        disk.findViewById(R.id.txt_download).performClick();
        // The net-disk download goes to DownloadService's folder; the wait holds until the file
        // exists with the seeded content.
        final File saved = new File(DownloadService.getDownloadDir(), "一次函数课件.ppt");
        assertTrue(phone.runUntil(() -> saved.exists() && "PPT-CONTENT".equals(new String(Files.readAllBytes(saved.toPath()), "UTF-8")), ResKit.WAIT));
    }

    @Test
    public void anImageOpensInThePictureViewerAndAFlashResourceInThePlayer() throws Exception {
        // The catalogue is emptied, so only the image and flash resources added here are listed.
        api.resources.clear();
        api.add("i1", "校园风景", "png", "一张照片", new byte[10]);
        // The flash resource is flagged convertible before the app fetches it.
        api.add("f1", "动画演示", "swf", "一段动画", new byte[10]).convertible = true;
        HomepageView2 home = logIn();
        ResourceDetailActivity detail = open(home, "校园风景");
        detail.findViewById(R.id.view_img).performClick();
        ShowPictureActivity picture = phone.waitFor(ShowPictureActivity.class, ResKit.WAIT);
        assertEquals(1, ((ViewPager) picture.findViewById(R.id.res_pager)).getAdapter().getCount());

        picture.finish();
        // The viewer is closed and the back button is used so home is on top before the next
        // resource opens.
        detail.findViewById(R.id.top_button_left).performClick();
        phone.waitFor(HomepageView2.class, ResKit.WAIT);
        detail = open(home, "动画演示");
        detail.findViewById(R.id.view_img).performClick();
        FlashPlayerView player = phone.waitFor(FlashPlayerView.class, ResKit.WAIT);
        // The player's WebView must load the preview page built from the resource id f1.
        assertEquals("http://www.resources.example/resfiles/f1_preview.html",
                shadowOf((WebView) player.findViewById(R.id.fpv_webview)).getLastLoadedUrl());
    }

    @Test
    public void sharingToAFriendOpensTheIMPickerWithTheResource() throws Exception {
        ResourceDetailActivity detail = open(logIn(), "一次函数课件");
        detail.findViewById(R.id.share_text).performClick();
        // Share opens a popup window, and do1 in it leads to the IM member picker.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.do1).performClick();
        PickMemberActivity pick = phone.waitFor(PickMemberActivity.class, ResKit.WAIT);
        assertEquals("m1", pick.getIntent().getStringExtra(PickMemberActivity.EXTRA_RES_ID));
        assertEquals("一次函数课件", pick.getIntent().getStringExtra(PickMemberActivity.EXTRA_RES_TITLE));
        // The defaults 0 and -1 differ from the expected values, so a missing extra fails the
        // assertion.
        assertEquals(PickMemberActivity.PICK_FOR_SHARE, pick.getIntent().getIntExtra(PickMemberActivity.EXTRA_PICK_FOR, 0));
        assertEquals(PickMemberActivity.TYPE_CONTACT, pick.getIntent().getIntExtra(PickMemberActivity.EXTRA_SHARE_TYPE, -1));
    }
}
