package com.iflytek.jiangxiyun;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.views.HomepageView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.host.Phone;
import stubs.server.AppApi;
import stubs.server.EduCloudServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTabTest {

    private Phone phone = new Phone();
    private AppApi apps;

    @Before
    public void setUp() throws Exception {
        EduCloudServer server = EduCloudServer.start();
        server.addUser("1234567", "pw", "学生", "张三");
        apps = AppApi.of(server);
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
    }

    @Test
    public void aStudentSeesOnlyTheCentresAppsAndAMissingOneIsDownloaded() throws Exception {
        apps.addApp("作业帮手", "com.example.homework", "com.example.homework.Main");
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        home.findViewById(R.id.homepage_tab_application).performClick();
        phone.runUntil(() -> home.findViewById(R.id.grid) != null && ((GridView) home.findViewById(R.id.grid)).getChildCount() > 0, 5000);
        GridView grid = (GridView) home.findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        View item = grid.getChildAt(0);
        assertEquals("作业帮手", ((TextView) item.findViewById(R.id.text)).getText().toString());

        grid.performItemClick(item, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick(); // 下载
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick(); // 不在 Wi-Fi 下: 继续下载
        File apk = new File(Environment.getExternalStorageDirectory(), "iflytek/EduCloud/DownloadApks/作业帮手.apk");
        phone.runUntil(() -> apk.length() > 0 && item.findViewById(R.id.progress).getVisibility() == View.GONE, 5000);
        assertEquals("apk of com.example.homework", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
