package com.iflytek.jiangxiyun.resources;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.jiangxiyun.AppLogin;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.views.HomepageView2;
import com.iflytek.jiangxiyun.views.ResourceDetailActivity;
import com.iflytek.jiangxiyun.views.ResourceSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;
import stubs.server.EduCloudServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceSearchTest {

    private Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        // The server is seeded before any login, because the search results and the detail page
        // both come from it.
        ResKit.seed(EduCloudServer.start());
    }

    @After
    public void tearDown() {
        phone.close();
        EduCloudServer.stop();
    }

    @Test
    public void aKeywordFindsTheResourceAndATapOpensIt() {
        HomepageView2 home = ResKit.openTab(phone, AppLogin.logIn(phone, "1234567", "pw"));
        home.findViewById(R.id.fr_rl_search).performClick();
        ResourceSearchActivity search = phone.waitFor(ResourceSearchActivity.class, ResKit.WAIT);
        ((EditText) search.findViewById(R.id.rsv_et_search)).setText("函数");
        search.findViewById(R.id.rsv_img_search).performClick();
        final ListView list = ((PullToRefreshListView) search.findViewById(R.id.rsv_lv_resourceList)).getRefreshableView();
        // The match includes the '|' that follows the title in ResKit.texts' output, and it must
        // show within ResKit.WAIT.
        assertTrue(phone.runUntil(() -> ResKit.texts(list).contains("一次函数课件|"), ResKit.WAIT));
        // A 函数 search must leave out the seeded 古诗 resources.
        assertFalse(ResKit.texts(list).contains("古诗"));

        ResKit.tapRow(list, "一次函数课件");
        final ResourceDetailActivity detail = phone.waitFor(ResourceDetailActivity.class, ResKit.WAIT);
        assertTrue(phone.runUntil(() -> ResKit.texts(detail.findViewById(R.id.title)).contains("一次函数课件"), ResKit.WAIT));
        // Collecting from the detail page is checked only by its toast text.
        detail.findViewById(R.id.lk_collect).performClick();
        assertTrue(ResKit.toast().contains("收藏成功！"));
    }
}
