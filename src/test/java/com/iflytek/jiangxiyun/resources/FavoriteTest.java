/*
 * Checks the local favourites list. A resource row is written straight into the ResDBManager
 * database for the logged-in account. FavoriteActivity is started and must list it, and tapping it
 * opens ResourceDetailActivity. Unsaving it there, going back and pulling the list down must leave
 * the list empty. The server is seeded by ResKit.seed, and every wait uses ResKit.WAIT.
 */
package com.iflytek.jiangxiyun.resources;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.db.ResDBManager;
import com.iflytek.jiangxiyun.models.ResourceInfo;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.ResourceDetailActivity;
import com.iflytek.jiangxiyun.views.setting.FavoriteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;
import stubs.server.EduCloudServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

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

    @Test
    public void theFavouritesListTheSavedResourceOpenItAndForgetItOnceUnsaved() {
        HomepageView2 home = AppLogin.logIn(phone, "1234567", "pw");
        ResourceInfo info = new ResourceInfo();
        info.setResId("m1");
        info.setResName("一次函数课件");
        info.setExtension("ppt");
        info.setResDescription("初中数学一次函数");
        // The row is stored under the logged-in number, with id m1 matching the resource seeded on
        // the server.
        new ResDBManager(home).addResInfo(info, "1234567");

        home.startActivity(new Intent(home, FavoriteActivity.class));
        final FavoriteActivity favorites = phone.waitFor(FavoriteActivity.class, ResKit.WAIT);
        final ListView list = ((PullToRefreshListView) favorites.findViewById(R.id.fr_lv_resourceList)).getRefreshableView();
        // ResKit.texts ends each text view's text with "|", so this matches the title as the whole
        // text of one view.
        assertTrue(phone.runUntil(() -> ResKit.texts(list).contains("一次函数课件|"), ResKit.WAIT));

        ResKit.tapRow(list, "一次函数课件");
        final ResourceDetailActivity detail = phone.waitFor(ResourceDetailActivity.class, ResKit.WAIT);
        assertTrue(phone.runUntil(() -> ResKit.texts(detail.findViewById(R.id.title)).contains("一次函数课件"), ResKit.WAIT));

        detail.findViewById(R.id.lk_collect).performClick();
        // On a saved resource the collect button unsaves it, and the toast is read at once without
        // waiting.
        assertTrue(ResKit.toast().contains("取消收藏！"));
        detail.findViewById(R.id.top_button_left).performClick();
        // The back button must return to the same FavoriteActivity instance.
        assertSame(favorites, phone.waitFor(FavoriteActivity.class, ResKit.WAIT));
        // A pull-down reload runs before the list is checked, so the removal is judged on freshly
        // loaded data.
        ResKit.pullDown((PullToRefreshListView) favorites.findViewById(R.id.fr_lv_resourceList));
        final View empty = favorites.findViewById(R.id.txt_no_data);
        assertTrue(phone.runUntil(() -> empty.getVisibility() == View.VISIBLE, ResKit.WAIT));
        assertFalse(ResKit.texts(list).contains("一次函数课件"));
    }
}
