/*
 * Tests the net disk screens reached from the applications tab: the disk list, shared disks,
 * browsing and sorting, folder operations, upload and download, sharing and search. One
 * XmppStandIn runs for the whole class. EduCloudServer and its PanApi tree are rebuilt before
 * every test, with root holding the folder 教案 (containing 第一课.doc) and photo.png. Tests reach
 * screens through openDiskList or openMyDisk and drive rows with click and longClick, both of
 * which step the phone afterwards. They check lists with assertNames, which polls before it
 * asserts.
 */
package com.iflytek.jiangxiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.LocalFileView;
import com.iflytek.jiangxiyun.views.MoveActivity;
import com.iflytek.jiangxiyun.views.NetPanView;
import com.iflytek.jiangxiyun.views.SearchNetDiskFileResultView;
import com.iflytek.jiangxiyun.views.ShareNetPanListView;
import com.ralvazo.downloader.db.DownloadDao;
import com.ralvazo.downloader.service.DownloadService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.PageApi;
import stubs.server.PanApi;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

@RunWith(XmppStandInRunner.class)
public class NetPanTest {
    /**
     * Shared by all tests; its user must match the account added in setUp, since that role also
     * logs in to IM.
     */
    private static XmppStandIn xmpp;

    @BeforeClass
    public static void startXmpp() throws Exception {
        xmpp = XmppStandIn.start();
        xmpp.addUser("1234567", "pw", "张三");
    }

    @AfterClass
    public static void stopXmpp() {
        xmpp.stop();
    }

    /**
     * Rebuilt by setUp for each test; root is the current user's own disk in the PanApi tree.
     */
    private EduCloudServer server;
    private PanApi pan;
    private PanApi.Node root;
    private EduCloudServer.Account me;
    private final Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        server = EduCloudServer.start();
        me = server.addUser("1234567", "pw", "教研员", "张三");
        pan = PanApi.of(server);
        root = pan.root(me.uid);
        // Every test starts from this tree: one folder holding one document, and one image at the
        // root.
        pan.addFile(pan.addDir(root, "教案"), "第一课.doc", "lesson".getBytes("UTF-8"));
        pan.addFile(root, "photo.png", new byte[]{1, 2, 3});
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
        // Logs IM out after the phone closes; the XMPP server itself stays up until stopXmpp.
        ImTestSupport.logout();
    }

    @Test
    public void choosingASharedDiskOpensItsFiles() throws Exception {
        EduCloudServer.Account other = server.addUser("7654321", "pw", "教师", "李四");
        // A shared disk with both users' uids, holding one file added to its root.
        pan.addFile(pan.sharedDisk("教研组网盘", other.uid, me.uid).root, "计划.doc", new byte[]{7});
        ShareNetPanListView list = openDiskList();
        final ListView lv = (ListView) list.findViewById(R.id.lv_net_pan_list);
        // The own disk is listed first and the shared one second, so a count of 2 means both have
        // loaded.
        assertTrue(phone.runUntil(() -> lv.getAdapter().getCount() == 2, 10000));
        assertEquals("我的网盘", text(lv, 0, R.id.txt_net_pan_name));
        assertEquals("教研组网盘", text(lv, 1, R.id.txt_net_pan_name));
        click(lv, 1);
        NetPanView view = phone.waitFor(NetPanView.class, 10000);
        assertEquals("教研组网盘", ((TextView) view.findViewById(R.id.txt_title)).getText().toString());
        assertNames(view, "计划.doc");
    }

    @Test
    public void inASharedDiskAnotherUsersFileCanOnlyBeDownloaded() throws Exception {
        EduCloudServer.Account other = server.addUser("7654321", "pw", "教师", "李四");
        pan.addFile(pan.sharedDisk("教研组网盘", other.uid, me.uid).root, "计划.doc", new byte[]{7});
        ShareNetPanListView list = openDiskList();
        final ListView lv = (ListView) list.findViewById(R.id.lv_net_pan_list);
        phone.runUntil(() -> lv.getAdapter().getCount() == 2, 10000);
        click(lv, 1);
        NetPanView view = phone.waitFor(NetPanView.class, 10000);
        assertNames(view, "计划.doc");
        // A long click on a file in the shared disk shows the action bar. Only download is enabled
        // there, and share is hidden.
        longClick(files(view), 0);
        assertTrue(view.findViewById(R.id.txt_download).isEnabled());
        assertFalse(view.findViewById(R.id.txt_rename).isEnabled());
        assertFalse(view.findViewById(R.id.txt_delete).isEnabled());
        assertFalse(view.findViewById(R.id.txt_move).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.txt_share).getVisibility());
    }

    @Test
    public void browsingIntoAFolderAndBackSortsAndPreviews() throws Exception {
        // 语文.doc is added after 第一课.doc, so the default order puts it first.
        pan.addFile(pan.child(root, "教案"), "语文.doc", new byte[]{1});
        NetPanView view = openMyDisk();
        assertNames(view, "教案, photo.png");
        click(files(view), 0);
        // 新的在前
        assertNames(view, "语文.doc, 第一课.doc");
        assertEquals("教案", ((TextView) view.findViewById(R.id.txt_title)).getText().toString());
        view.findViewById(R.id.txt_sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // 按名称排序
        // After sorting by name the two files swap, read straight from the adapter.
        assertEquals("[第一课.doc, 语文.doc]", names(view).toString());
        // Back inside a folder returns to its parent in the same NetPanView instead of closing it.
        view.onBackPressed();
        assertNames(view, "教案, photo.png");
        assertEquals("我的网盘", ((TextView) view.findViewById(R.id.txt_title)).getText().toString());

        // Position 1 is photo.png; its preview intent's path must carry the file's fid.
        files(view).performItemClick(null, 1, 1);
        Intent preview = shadowOf(view).getNextStartedActivity();
        assertEquals("com.iflytek.jiangxiyun.views.ShowPictureActivity", preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("path").contains("fid=" + pan.child(root, "photo.png").fid));
    }

    @Test
    public void newFolderRenameMoveAndDelete() throws Exception {
        NetPanView view = openMyDisk();
        assertNames(view, "教案, photo.png");
        view.findViewById(R.id.txt_new_dir).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_new_file_dir)).setText("作业");
        dialog.findViewById(R.id.btn_new).performClick();
        // The new folder appears first in the list, ahead of 教案 and the file.
        assertNames(view, "作业, 教案, photo.png");

        // Position 0 is now 作业, so the rename turns it into 练习, which is checked on the server
        // tree too.
        longClick(files(view), 0);
        view.findViewById(R.id.txt_rename).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_rename)).setText("练习");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(phone.runUntil(() -> names(view).contains("练习"), 10000));
        assertEquals("练习", pan.child(root, "练习").name);

        // Position 2 is photo.png; the move screen's second directory row is 练习.
        longClick(files(view), 2);
        view.findViewById(R.id.txt_move).performClick();
        MoveActivity move = phone.waitFor(MoveActivity.class, 10000);
        final ListView dirs = (ListView) move.findViewById(R.id.lv_dir_list);
        assertTrue(phone.runUntil(() -> dirs.getAdapter().getCount() == 2, 10000));
        assertEquals("练习", text(dirs, 1, R.id.txt_file_dir_name));
        click(dirs, 1);
        assertTrue(phone.runUntil(() -> "练习".equals(((TextView) move.findViewById(R.id.txt_title)).getText().toString()), 10000));
        move.findViewById(R.id.btn_move_here).performClick();
        // photo.png leaves the root list and must now be found under 练习 on the server.
        assertNames(view, "练习, 教案");
        assertNotNull(pan.child(pan.child(root, "练习"), "photo.png"));

        // Position 1 is 教案; confirming the delete removes it from both the list and the server.
        longClick(files(view), 1);
        view.findViewById(R.id.txt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertNames(view, "练习");
        assertEquals(null, pan.child(root, "教案"));
    }

    @Test
    public void uploadLocalFilesAndDownloadOne() throws Exception {
        // Writes 40 small jpg files to external storage for the image chooser to list, each with
        // its own content checked after upload.
        for (int i = 1; i <= 40; i++) {
            File local = new File(Environment.getExternalStorageDirectory(), "Pictures/上传图" + i + ".jpg");
            local.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(local);
            out.write(("jpeg-" + i).getBytes("UTF-8"));
            out.close();
        }
        NetPanView view = openMyDisk();
        assertNames(view, "教案, photo.png");
        view.findViewById(R.id.txt_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_img).performClick();
        LocalFileView chooser = phone.waitFor(LocalFileView.class, 10000);
        ListView localFiles = (ListView) chooser.findViewById(R.id.lv_local_files);
        assertTrue(phone.runUntil(() -> localFiles.getAdapter().getCount() == 40, 10000)); // the scan runs in the background
        assertTrue(text(localFiles, 0, R.id.file_img_name).startsWith("上传图"));
        chooser.findViewById(R.id.txt_select_all).performClick();
        chooser.findViewById(R.id.btn_upload).performClick();
        // 42 is the 2 starting entries plus 40 uploads; the long timeout covers all uploads, and
        // the list is the failure message.
        assertTrue(names(view).toString(), phone.runUntil(() -> names(view).size() == 42, 60000));
        for (int i = 1; i <= 40; i++) {
            assertEquals("jpeg-" + i, new String(pan.child(root, "上传图" + i + ".jpg").bytes, "UTF-8"));
        }

        // Downloads the entry at position 1, and the item is then read from the adapter to know
        // its fid and name.
        longClick(files(view), 1);
        view.findViewById(R.id.txt_download).performClick();
        final NetDiskFile file = (NetDiskFile) files(view).getAdapter().getItem(1);
        // Polls DownloadDao until the fid is marked downloaded, then compares the saved copy with
        // the server's bytes.
        assertTrue(phone.runUntil(() -> new DownloadDao(view).isDownloaded(file.fid), 10000));
        File saved = new File(DownloadService.getDownloadDir(), file.name);
        assertEquals(new String(pan.child(root, file.name).bytes, "UTF-8"), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void shareToPersonalSpaceAndAsALink() throws Exception {
        NetPanView view = openMyDisk();
        assertNames(view, "教案, photo.png");
        // Position 1 is photo.png; the default share option posts it to the personal space, where
        // PageApi shows it named without its extension.
        longClick(files(view), 1);
        view.findViewById(R.id.txt_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        assertTrue(phone.runUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("photo", PageApi.of(server).sharesOf(me.uid).get(0).name);

        longClick(files(view), 1);
        view.findViewById(R.id.txt_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // Choosing the URL option makes the next dialog show a link, with a popup offering to send
        // it to a friend.
        share.findViewById(R.id.radio_share_url).performClick();
        share.findViewById(R.id.btn_share).performClick();
        assertTrue(phone.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_share_url) != null, 10000));
        String url = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_share_url)).getText().toString();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("分享给好友", ((TextView) popup.getContentView().findViewById(R.id.do1)).getText().toString());
        assertTrue(url, url.startsWith("http://www.edu-portal.example/pan/download?fid=" + pan.child(root, "photo.png").fid));
        popup.getContentView().findViewById(R.id.do1).performClick(); // 分享给好友
        Intent pick = shadowOf(view).getNextStartedActivity();
        assertEquals("com.iflytek.im.activity.PickMemberActivity", pick.getComponent().getClassName());
        // -1 is the fallback, so the intent must carry share type 0 and the same URL shown in the
        // dialog.
        assertEquals(0, pick.getIntExtra("extra_share_type", -1));
        assertEquals(url, pick.getStringExtra("shareUrl"));
    }

    @Test
    public void searchFindsFilesAndOpensAFolderFromTheResults() throws Exception {
        // A sub-folder whose name also contains 教案 gives the search two hits.
        pan.addDir(pan.child(root, "教案"), "教案附件");
        NetPanView view = openMyDisk();
        assertNames(view, "教案, photo.png");
        view.findViewById(R.id.txt_search).performClick();
        SearchNetDiskFileResultView search = phone.waitFor(SearchNetDiskFileResultView.class, 10000);
        ((EditText) search.findViewById(R.id.edit_search)).setText("教案");
        search.findViewById(R.id.txt_do_search).performClick();
        assertNames(search, "教案附件, 教案");
        click(files(search), 1);
        // Opening a folder from the results starts a new SearchNetDiskFileResultView for that
        // folder, taken as the current activity.
        phone.runUntil(() -> phone.current() != search, 10000);
        SearchNetDiskFileResultView folder = (SearchNetDiskFileResultView) phone.current();
        assertNames(folder, "教案附件, 第一课.doc");
    }

    // ---- helpers ----

    /** Logs in (a 教研员, who also logs in to IM) and taps the shared net disk entry of the applications tab. */
    private ShareNetPanListView openDiskList() {
        final HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        home.findViewById(R.id.homepage_tab_application).performClick();
        // Waits for the tab's shared net disk entry before tapping it.
        phone.runUntil(() -> home.findViewById(R.id.fragment_app_share_net_pan) != null, 10000);
        home.findViewById(R.id.fragment_app_share_net_pan).performClick();
        return phone.waitFor(ShareNetPanListView.class, 10000);
    }

    /**
     * Opens the first row of the disk list, which is the user's own disk.
     */
    private NetPanView openMyDisk() {
        ShareNetPanListView list = openDiskList();
        final ListView lv = (ListView) list.findViewById(R.id.lv_net_pan_list);
        // One row is enough here, since the own disk is listed first.
        phone.runUntil(() -> lv.getAdapter().getCount() >= 1, 10000);
        click(lv, 0);
        return phone.waitFor(NetPanView.class, 10000);
    }

    private static ListView files(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_files_list);
    }

    /**
     * Reads names from the adapter items rather than from laid-out views, so rows off screen count
     * too.
     */
    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<String>();
        ListView lv = files(activity);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((NetDiskFile) lv.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** Waits until the file list shows these names, in this order. */
    private void assertNames(final Activity activity, final String expected) {
        // The wait's result is ignored; the assertEquals after it fails with the actual list if
        // the wait ran out.
        phone.runUntil(() -> names(activity).toString().equals("[" + expected + "]"), 10000);
        assertEquals("[" + expected + "]", names(activity).toString());
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so any
     * position can be read.
     */
    private static String text(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private void click(ListView lv, int position) {
        // Clicks with a freshly built row view, then steps the phone so the click's work runs
        // before the caller checks.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        phone.step();
    }

    private void longClick(ListView lv, int position) {
        // Calls the list's long-click listener directly with a fresh row view, then steps the
        // phone as click does.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(position, null, lv), position, position);
        phone.step();
    }
}
