/*
 * Checks that a research-staff account sees the seeded figures on each statistics screen of the
 * regulation menu, and the ranked leaders on the teaching notification screen. setUp puts one or
 * two entries into each of AppApi's statistic maps, so each list's first row and each rank label
 * is predictable. firstRow opens one statistics entry from the menu, joins the texts of the first
 * list row and goes back. It waits for the menu to be current again, which lets the calls be
 * chained.
 */
package com.iflytek.jiangxiyun;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.RegulationStatView;
import com.iflytek.jiangxiyun.views.TeachingNotificationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.host.Phone;
import stubs.server.AppApi;
import stubs.server.EduCloudServer;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

@RunWith(XmppStandInRunner.class)
public class RegulationStatTest {

    private Phone phone = new Phone();
    private XmppStandIn im;

    @Before
    public void setUp() throws Exception {
        EduCloudServer server = EduCloudServer.start();
        server.addUser("1234567", "pw", "教研员", "王五");
        im = XmppStandIn.start(); // 教研员登录时也登录 IM
        im.addUser("1234567", "pw", "王五");
        AppApi stats = AppApi.of(server);
        // Two contribution entries let both screens be checked. The contribution list's first row
        // is 九江市, while the ranking puts 南昌市 (120) as NO.1 above 九江市 (80).
        stats.contribution.put("九江市", 80);
        stats.contribution.put("南昌市", 120);
        stats.usage.put("赣州市", 55);
        // The two numbers become the spaces row's two rates: 75.5 shows as 75.5% and 40 as 40.0%.
        stats.spaces.put("上饶市", new double[] {75.5, 40});
        stats.facility.put("电子白板", 31);
        stats.subjectUsage.put("数学", 9);
    }

    @After
    public void tearDown() {
        phone.close();
        ImTestSupport.logout();
        im.stop();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
    }

    /** Opens a statistics entry of the menu and gives the texts of its list's first row. */
    private String firstRow(RegulationStatView menu, int entry, int list) {
        menu.findViewById(entry).performClick();
        // Waits until another activity is on top, it contains the requested list, and that list
        // has at least one row. The null check comes before getAdapter so a screen without the
        // list does not throw.
        phone.runUntil(() -> phone.current() != menu && phone.current().findViewById(list) != null
                && ((ListView) phone.current().findViewById(list)).getAdapter().getCount() > 0, 5000);
        Activity screen = phone.current();
        ListView rows = (ListView) screen.findViewById(list);
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        StringBuilder texts = new StringBuilder();
        // Joins every child's text with single spaces and none after the last, e.g. children 九江市
        // and 80 give "九江市 80". Every child of the row is cast to TextView.
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.append(((TextView) row.getChildAt(i)).getText()).append(i + 1 < row.getChildCount() ? " " : "");
        }
        // Returning to the menu and waiting for it to be current lets the next call click the
        // menu's entry.
        screen.onBackPressed();
        phone.runUntil(() -> phone.current() == menu, 3000);
        return texts.toString();
    }

    @Test
    public void aResearcherSeesTheStandInsFiguresOnEachStatisticsScreen() {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        ApplicationTabTest.tapApp(phone, home, "教研管理");
        // The statistics entry on the home screen must be visible for this role.
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_app_jgtj).getVisibility());
        RegulationStatView menu = phone.waitFor(RegulationStatView.class, 3000);
        assertEquals("九江市 80", firstRow(menu, R.id.rsv_tv_zygxtj, R.id.rcv_lv_contributionList));
        assertEquals("赣州市 55", firstRow(menu, R.id.rsv_tv_zysytj, R.id.ruv_lv_usageList));
        assertEquals("上饶市 建设率 75.5% 活跃率 40.0%", firstRow(menu, R.id.rsv_tv_kjkstj, R.id.sev_lv_cityList));
        assertEquals("电子白板 31", firstRow(menu, R.id.rsv_tv_sbsytj, R.id.fuv_lv_facilityList));
        // Leaves the menu so the home screen's notification entry can be tapped.
        menu.onBackPressed();

        home.findViewById(R.id.fragment_app_jytg).performClick();
        TeachingNotificationView top = phone.waitFor(TeachingNotificationView.class, 3000);
        TextView first = (TextView) top.findViewById(R.id.tnv_tv_contributionNo1);
        // The rank labels fill in after loading, so the test waits until the first label contains
        // 市 before reading all of them.
        phone.runUntil(() -> first.getText().toString().contains("市"), 5000);
        assertEquals("NO.1 南昌市", first.getText().toString());
        assertEquals("NO.2 九江市", ((TextView) top.findViewById(R.id.tnv_tv_contributionNo2)).getText().toString());
        assertEquals("NO.1 数学", ((TextView) top.findViewById(R.id.tnv_tv_usageNo1)).getText().toString());
        assertEquals("NO.1 上饶市", ((TextView) top.findViewById(R.id.tnv_tv_establishNo1)).getText().toString());
        assertEquals("NO.1 电子白板", ((TextView) top.findViewById(R.id.tnv_tv_facilityNo1)).getText().toString());
    }
}
