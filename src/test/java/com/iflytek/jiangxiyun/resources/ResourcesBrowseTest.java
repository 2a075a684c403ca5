/*
 * Checks the resources tab: its first page of ten rows and its header counts, a further page
 * loaded by pulling up, the list narrowed through the filter dialog, and that filter kept after
 * the app is closed and launched again. The dialog's lists are chained, so pick chooses phase,
 * subject and book in that order, and each waits for its row to load.
 */
package com.iflytek.jiangxiyun.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.views.HomepageView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Phone;
import stubs.server.EduCloudServer;

@RunWith(RobolectricTestRunner.class)
public class ResourcesBrowseTest {

    /**
     * Not final, because the test swaps in a new Phone to relaunch the app.
     */
    private Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        ResKit.seed(EduCloudServer.start());
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
    }

    /**
     * Waits for the row called name to show in the dialog's list and taps it. Then it runs the
     * looper for a full second whatever happens, since runUntil with a false condition only
     * returns at its deadline.
     */
    private void pick(final Dialog dialog, int listId, String name) {
        final ListView list = (ListView) dialog.findViewById(listId);
        phone.runUntil(() -> ResKit.texts(list).contains(name), ResKit.WAIT);
        ResKit.tapRow(list, name);
        phone.runUntil(() -> false, 1000); // the lists that depend on this one reload
    }

    @Test
    public void theTabCountsPagesAndFiltersResourcesAndRemembersTheFilter() {
        final HomepageView2 home = ResKit.openTab(phone, AppLogin.logIn(phone, "1234567", "pw"));
        final ListView list = (ListView) home.findViewById(R.id.fr_lv_resourceList);
        // The first page holds ten rows, so 古诗朗读10 is not among them until a pull up loads the
        // next page.
        assertTrue(phone.runUntil(() -> list.getAdapter().getCount() == 10, ResKit.WAIT));
        String shown = ResKit.texts(home.findViewById(R.id.homepage_content));
        assertTrue(shown, shown.contains("0|0|0|0|1|1|"));
        assertTrue(shown, shown.contains("一次函数课件|"));
        assertFalse(shown, shown.contains("古诗朗读10|"));
        // With no filter chosen, the label reads all phases, grades, subjects and textbooks.
        assertTrue(shown, shown.contains("全部学段、全部年级、全部学科、全部教材"));

        ResKit.pullUp((PullToRefreshBase<?>) home.findViewById(R.id.fr_scroll_view));
        assertTrue(phone.runUntil(() -> ResKit.texts(list).contains("古诗朗读10|"), ResKit.WAIT));

        home.findViewById(R.id.fr_tv_select).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        pick(filter, R.id.rfv_lv_phaseFilter, "初中");
        pick(filter, R.id.rfv_lv_subjectFilter, "数学");
        pick(filter, R.id.rfv_lv_bookFilter, "七年级上册");
        filter.findViewById(R.id.rfv_btn_confirm).performClick();
        // With 初中, 数学 and 七年级上册 chosen, only 一次函数课件 is left.
        assertTrue(phone.runUntil(() -> list.getAdapter().getCount() == 1, ResKit.WAIT));
        assertTrue(ResKit.texts(list).contains("一次函数课件"));

        // The fresh phone starts from the launcher and no logIn call follows, so the homepage is
        // reached from state the app stored, and the filter must come back with it.
        phone.close();
        phone = new Phone();
        phone.launch();
        HomepageView2 again = ResKit.openTab(phone, phone.waitFor(HomepageView2.class, 10000));
        final ListView list2 = (ListView) again.findViewById(R.id.fr_lv_resourceList);
        assertTrue(phone.runUntil(() -> ResKit.texts(list2).contains("一次函数课件"), ResKit.WAIT));
        assertEquals(1, list2.getAdapter().getCount());
        shown = ResKit.texts(again.findViewById(R.id.homepage_content));
        // The label now names the chosen phase, subject and book, with the grade still at all.
        assertTrue(shown, shown.contains("初中、全部年级、数学、七年级上册"));
        assertFalse(ResKit.texts(list2).contains("古诗"));
    }
}
