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


    @Test
    public void qa() throws Exception {
        EduCloudServer server = EduCloudServer.start();
        EduCloudServer.Account me = server.addUser("1234567", "pw", "老师", "张三");
        EduCloudServer.Account other = server.addUser("7654321", "pw", "老师", "李四");
        api = AppApi.of(server);
        AppApi.Question q = api.addQuestion(other.uid, "勾股定理怎么证明？", "求一个简单的证明");
        api.addAnswer(q, other.uid, "自问自答");
        AppApi.Question mine = api.addQuestion(me.uid, "三角形内角和为何是180度？", "");
        api.addAnswer(mine, other.uid, "因为平行线");
        UserInfo u = new UserInfo(); u.setUid(me.uid); u.setRole("老师"); u.setUname("张三");
        GlobalInfoCache.getInstance().setUserInfo(u);
        final OnlineAnswerActivity oa = (OnlineAnswerActivity) phone.start(new Intent(RuntimeEnvironment.getApplication(), OnlineAnswerActivity.class));
        final ListView lv = (ListView) oa.findViewById(R.id.oa_lv_questions);
        phone.runUntil(() -> lv.getAdapter().getCount() == 2, 5000);
        System.out.println("list: " + dump((android.view.ViewGroup) lv.getAdapter().getView(1, null, lv)));
        lv.performItemClick(null, 1, 1);
        final ListView answers = (ListView) oa.findViewById(R.id.oa_lv_answers);
        phone.runUntil(() -> answers.getAdapter().getCount() == 1, 5000);
        oa.findViewById(R.id.oa_btn_answer).performClick();
        phone.step();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.homework_edit_comment_dialog)).setText("用三角形面积");
        d.findViewById(R.id.homework_btn_submit_dialog).performClick();
        phone.runUntil(() -> answers.getAdapter().getCount() == 2, 5000);
        android.view.View row = answers.getAdapter().getView(1, null, answers);
        System.out.println("answer: " + ((TextView) row.findViewById(R.id.questions_answer_content)).getText() + " delete vis " + row.findViewById(R.id.questions_answer_delete).getVisibility());
        // delete own answer
        row.findViewById(R.id.questions_answer_delete).performClick();
        phone.step();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        phone.runUntil(() -> answers.getAdapter().getCount() == 1, 5000);
        System.out.println("after delete: " + answers.getAdapter().getCount());
        oa.onBackPressed();
        // open mine and adopt
        phone.runUntil(() -> false, 300);
        lv.performItemClick(null, 0, 0);
        phone.runUntil(() -> answers.getAdapter().getCount() == 1 && ((com.iflytek.jiangxiyun.models.QuestionsAnswerModel) answers.getAdapter().getItem(0)).getContent().equals("因为平行线"), 5000);
        android.view.View r0 = answers.getAdapter().getView(0, null, answers);
        System.out.println("adopt vis " + r0.findViewById(R.id.questions_answer_adopt).getVisibility());
        r0.findViewById(R.id.questions_answer_adopt).performClick();
        phone.step();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        phone.runUntil(() -> mine.solved && ((com.iflytek.jiangxiyun.models.QuestionsModel) lv.getAdapter().getItem(0)).isState(), 5000);
        System.out.println("solved " + mine.solved);
        oa.onBackPressed();
        oa.findViewById(R.id.oa_tv_new).performClick();
        final QuestionsNewActivity qn = phone.waitFor(QuestionsNewActivity.class, 3000);
        ((android.widget.EditText) qn.findViewById(R.id.questions_new_title)).setText("新的问题：函数是什么");
        qn.findViewById(R.id.questions_new_publish).performClick();
        phone.step();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        phone.runUntil(() -> qn.isFinishing(), 5000);
        System.out.println("qn finishing " + qn.isFinishing());
        phone.runUntil(() -> lv.getAdapter().getCount() == 3, 5000);
        System.out.println("count " + lv.getAdapter().getCount());
    }

    @Test
    public void grid() throws Exception {
        api.addApp("作业帮手", "com.example.homework", "com.example.homework.Main");
        HomepageView2 home = com.iflytek.jiangxiyun.AppLogin.logIn(phone, "1234567", "pw");
        home.findViewById(R.id.homepage_tab_application).performClick();
        phone.runUntil(() -> home.findViewById(R.id.grid) != null && ((android.widget.GridView) home.findViewById(R.id.grid)).getAdapter().getCount() > 0, 5000);
        final android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.grid);
        System.out.println("grid count " + grid.getAdapter().getCount() + " child " + grid.getChildCount());
        phone.runUntil(() -> grid.getChildCount() > 0, 3000);
        android.view.View item = grid.getChildAt(0);
        System.out.println("item " + ((TextView) item.findViewById(R.id.text)).getText());
        grid.performItemClick(item, 0, 0);
        phone.step();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + ((TextView) d.findViewById(R.id.title)).getText());
        d.findViewById(R.id.right).performClick();
        phone.step();
        android.app.Dialog d2 = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d2 != d) { System.out.println("dialog2 " + ((TextView) d2.findViewById(R.id.title)).getText()); d2.findViewById(R.id.right).performClick(); }
        final java.io.File apk = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks/作业帮手.apk");
        phone.runUntil(() -> apk.length() > 0 && ((TextView) item.findViewById(R.id.text)).getVisibility() == android.view.View.VISIBLE, 5000);
        phone.runUntil(() -> false, 500);
        System.out.println("apk " + apk.length() + " " + new String(java.nio.file.Files.readAllBytes(apk.toPath())) + " text=" + ((TextView) item.findViewById(R.id.text)).getText());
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
