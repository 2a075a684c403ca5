/*
 * Checks the home screen's applications tab for a teacher account. The grid lists its built-in
 * tiles plus the app added through AppApi, the net disk tile opens ShareNetPanListView, and
 * tapping the added app downloads its apk. setUp starts EduCloudServer and XmppStandIn with the
 * same account before each test. tearDown closes the phone, logs IM out, stops both servers and
 * closes the user database.
 */
package com.iflytek.jiangxiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.models.AppInfoModel;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.ShareNetPanListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.host.Phone;
import stubs.server.AppApi;
import stubs.server.EduCloudServer;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

@RunWith(XmppStandInRunner.class)
public class ApplicationTabTest {

    private Phone phone = new Phone();
    private XmppStandIn im;

    @Before
    public void setUp() throws Exception {
        EduCloudServer server = EduCloudServer.start();
        server.addUser("1234567", "pw", "老师", "张三");
        AppApi.of(server).addApp("作业帮手", "com.example.homework", "com.example.homework.Main");
        im = XmppStandIn.start(); // 老师登录时也登录 IM
        im.addUser("1234567", "pw", "张三");
    }

    /**
     * Undoes everything setUp and the test started, so the next test begins with a new phone, IM
     * session, servers and user database.
     */
    @After
    public void tearDown() {
        phone.close();
        ImTestSupport.logout();
        im.stop();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
    }

    /** On the applications tab, taps the tile with the given name and gives the tile. */
    static View tapApp(Phone phone, HomepageView2 home, String name) {
        home.findViewById(R.id.homepage_tab_application).performClick();
        // The grid is built after the tab click, so this waits until it exists and has at least
        // one laid-out child.
        phone.runUntil(() -> home.findViewById(R.id.grid) != null && ((GridView) home.findViewById(R.id.grid)).getChildCount() > 0, 5000);
        GridView grid = (GridView) home.findViewById(R.id.grid);
        // Matches by the adapter item's app name but clicks and returns the grid child at the same
        // index, so the match must be among the children already laid out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((AppInfoModel) grid.getAdapter().getItem(i)).getAppName())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return grid.getChildAt(i);
            }
        }
        // No adapter item had the requested name.
        throw new AssertionError("no app " + name);
    }

    @Test
    public void aTeachersGridOpensTheNetDiskAndDownloadsAMissingApp() throws Exception {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        tapApp(phone, home, "在线网盘");
        GridView grid = (GridView) home.findViewById(R.id.grid);
        StringBuilder names = new StringBuilder();
        // Reads the label of each laid-out tile, appending a space after each, which is why the
        // expected string ends with a space.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.append(((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText()).append(' ');
        }
        assertEquals("在线答疑 在线网盘 作业帮手 ", names.toString());
        assertEquals(View.GONE, home.findViewById(R.id.ll_container).getVisibility());
        // The net disk tap in tapApp above opens this list; back must return to home before the
        // grid is tapped again.
        ShareNetPanListView disks = phone.waitFor(ShareNetPanListView.class, 3000);
        assertNotNull(disks);
        disks.onBackPressed();
        phone.runUntil(() -> phone.current() == home, 3000);

        View item = tapApp(phone, home, "作业帮手");
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick(); // 下载
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick(); // 不在 Wi-Fi 下: 继续下载
        File apk = new File(Environment.getExternalStorageDirectory(), "iflytek/EduCloud/DownloadApks/作业帮手.apk");
        // Waits for two things: the file has bytes, and the tile's progress view is hidden. Only
        // then is the download over and the content safe to compare.
        phone.runUntil(() -> apk.length() > 0 && item.findViewById(R.id.progress).getVisibility() == View.GONE, 5000);
        assertEquals("apk of com.example.homework", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
