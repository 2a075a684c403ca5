package com.iflytek.jiangxiyun.app;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.UserInfo;
import org.robolectric.RuntimeEnvironment;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.views.*;
import com.iflytek.jiangxiyun.db.DBUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;
import stubs.server.AppApi;
import stubs.server.EduCloudServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    private Phone phone = new Phone();
    private AppApi api;

    @Before
    public void setUp() throws Exception {
        EduCloudServer server = EduCloudServer.start();
        server.addUser("1234567", "pw", "学生", "张三");
        api = AppApi.of(server);
        api.contribution.put("南昌市", 120); api.contribution.put("九江市", 80);
        api.usage.put("赣州市", 55);
        api.facility.put("电子白板", 31);
        api.spaces.put("上饶市", new double[]{75.5, 40});
        api.subjectUsage.put("数学", 9);
    }

    @After
    public void tearDown() { phone.close(); EduCloudServer.stop(); }

    @Test
    public void stats() {
        UserInfo u = new UserInfo(); u.setUid("1001"); u.setRole("教研员"); u.setUname("张三");
        GlobalInfoCache.getInstance().setUserInfo(u);
        android.content.Context home = RuntimeEnvironment.getApplication();
        phone.start(new Intent(home, RegulationStatView.class));
        RegulationStatView menu = phone.waitFor(RegulationStatView.class, 2000);
        int[] ids = {R.id.rsv_tv_zygxtj, R.id.rsv_tv_zysytj, R.id.rsv_tv_kjkstj, R.id.rsv_tv_sbsytj};
        for (int id : ids) {
            menu.findViewById(id).performClick();
            phone.runUntil(() -> phone.current() != menu, 3000);
            final android.app.Activity a = phone.current();
            phone.runUntil(() -> { ListView lv = findList(a); return lv != null && lv.getAdapter().getCount() > 0; }, 5000);
            ListView lv = findList(a);
            Object first = lv.getAdapter().getView(0, null, lv);
            System.out.println(a.getClass().getSimpleName() + " rows=" + lv.getAdapter().getCount() + " " + dump((android.view.ViewGroup) first));
            a.finish();
            phone.runUntil(() -> phone.current() == menu, 2000);
        }
        phone.start(new Intent(home, TeachingNotificationView.class));
        TeachingNotificationView t = phone.waitFor(TeachingNotificationView.class, 2000);
        phone.runUntil(() -> ((TextView) t.findViewById(R.id.tnv_tv_contributionNo1)).getText().length() > 4, 5000);
        System.out.println(((TextView) t.findViewById(R.id.tnv_tv_contributionNo1)).getText() + " " + ((TextView) t.findViewById(R.id.tnv_tv_contributionNo2)).getText()
          + " " + ((TextView) t.findViewById(R.id.tnv_tv_usageNo1)).getText() + " " + ((TextView) t.findViewById(R.id.tnv_tv_establishNo1)).getText() + " " + ((TextView) t.findViewById(R.id.tnv_tv_facilityNo1)).getText());
    }

    static ListView findList(android.app.Activity a) {
        for (int id : new int[]{R.id.rcv_lv_contributionList, R.id.ruv_lv_usageList, R.id.sev_lv_cityList, R.id.fuv_lv_facilityList}) {
            if (a.findViewById(id) != null) return (ListView) a.findViewById(id);
        }
        return null;
    }
    static String dump(android.view.ViewGroup g) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof TextView) b.append(((TextView) g.getChildAt(i)).getText()).append(" | ");
        return b.toString();
    }
}
