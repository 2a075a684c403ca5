/*
 * Drives the online question-and-answer screen end to end. Each test seeds questions and answers
 * through AppApi on a newly started EduCloudServer, logs in on a Phone and opens the Q&A app from
 * the app tab. It then taps through the lists and dialogs. Assertions check both what the list
 * adapters render and what the server-side Question objects hold, so a change that only appears on
 * screen still fails. tearDown closes the phone, logs out of IM and stops it, stops the server and
 * closes the user database.
 */
package com.iflytek.jiangxiyun;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.im.activity.ImTestSupport;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.models.QuestionsModel;
import com.iflytek.jiangxiyun.views.OnlineAnswerActivity;
import com.iflytek.jiangxiyun.views.QuestionsNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Phone;
import stubs.server.AppApi;
import stubs.server.EduCloudServer;
import stubs.xmpp.XmppStandIn;
import stubs.xmpp.XmppStandInRunner;

@RunWith(XmppStandInRunner.class)
public class OnlineAnswerTest {

    private Phone phone = new Phone();
    private XmppStandIn im;
    private AppApi qa;
    /**
     * Both accounts are teachers. me is the one the tests log in as; asker posts the question in
     * the first test and answers the question in the second.
     */
    private EduCloudServer.Account me;
    private EduCloudServer.Account asker;

    @Before
    public void setUp() throws Exception {
        EduCloudServer server = EduCloudServer.start();
        me = server.addUser("1234567", "pw", "老师", "张三");
        // The IM account uses the same number and password as the server account, so the teacher's
        // login can sign in to both.
        im = XmppStandIn.start(); // 老师登录时也登录 IM
        im.addUser("1234567", "pw", "张三");
        asker = server.addUser("7654321", "pw", "老师", "李四");
        // qa writes questions and answers directly on the server without going through the app.
        // The returned Question objects are later asserted on, so they are checked against what
        // the app sent.
        qa = AppApi.of(server);
    }

    @After
    public void tearDown() {
        phone.close();
        ImTestSupport.logout();
        im.stop();
        EduCloudServer.stop();
        DBUserManager.getInstance().closeDB();
    }

    @Test
    public void aTeacherAnswersAQuestionAndHisNewQuestionShowsInTheList() {
        AppApi.Question question = qa.addQuestion(asker.uid, "勾股定理怎么证明？", "求一个简单的证明");
        ApplicationTabTest.tapApp(phone, AppLogin.logIn(phone, "1234567", "pw"), "在线答疑");
        OnlineAnswerActivity answer = phone.waitFor(OnlineAnswerActivity.class, 3000);
        ListView questions = (ListView) answer.findViewById(R.id.oa_lv_questions);
        // The question list loads asynchronously, so the test waits for the one seeded question
        // before reading its row.
        phone.runUntil(() -> questions.getAdapter().getCount() == 1, 5000);
        // getView with a null convertView inflates a new row from the adapter's data, so the title
        // is read from the model rather than from a view on screen.
        TextView title = (TextView) questions.getAdapter().getView(0, null, questions).findViewById(R.id.questions_item_title);
        assertEquals("勾股定理怎么证明？", title.getText().toString());

        questions.performItemClick(null, 0, 0);
        phone.runUntil(() -> false, 1000); // its answers load, as they have before anyone can type
        answer.findViewById(R.id.oa_btn_answer).performClick();
        // getLatestDialog returns the most recently shown dialog, so it must be fetched right
        // after the click that opens the answer input.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.homework_edit_comment_dialog)).setText("用面积法");
        input.findViewById(R.id.homework_btn_submit_dialog).performClick();
        ListView answers = (ListView) answer.findViewById(R.id.oa_lv_answers);
        phone.runUntil(() -> answers.getAdapter().getCount() == 1, 5000);
        assertEquals("用面积法", ((TextView) answers.getAdapter().getView(0, null, answers)
                .findViewById(R.id.questions_answer_content)).getText().toString());
        // The answer must also have reached the server's question, not only the rendered list.
        assertEquals(1, question.answers.size());

        answer.onBackPressed();
        answer.findViewById(R.id.oa_tv_new).performClick();
        QuestionsNewActivity ask = phone.waitFor(QuestionsNewActivity.class, 3000);
        ((EditText) ask.findViewById(R.id.questions_new_title)).setText("三角形内角和为何是180度？");
        ask.findViewById(R.id.questions_new_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick(); // 确认发布
        // Both conditions are required together: the new-question screen has closed back to this
        // activity and the list has reloaded to two rows.
        phone.runUntil(() -> phone.current() == answer && questions.getAdapter().getCount() == 2, 5000);
        title = (TextView) questions.getAdapter().getView(0, null, questions).findViewById(R.id.questions_item_title);
        // The question just published is expected at position 0, ahead of the one seeded in the
        // test.
        assertEquals("三角形内角和为何是180度？", title.getText().toString());
    }

    @Test
    public void theAskerAdoptsAnothersAnswerAndDeletesHisOwn() {
        // The logged-in teacher owns this question and it has two answers, one from the other
        // teacher and one of his own, so the two answer rows offer different buttons.
        AppApi.Question mine = qa.addQuestion(me.uid, "三角形内角和为何是180度？", "");
        qa.addAnswer(mine, asker.uid, "因为平行线的同位角相等");
        qa.addAnswer(mine, me.uid, "我再想想");
        ApplicationTabTest.tapApp(phone, AppLogin.logIn(phone, "1234567", "pw"), "在线答疑");
        OnlineAnswerActivity answer = phone.waitFor(OnlineAnswerActivity.class, 3000);
        ListView questions = (ListView) answer.findViewById(R.id.oa_lv_questions);
        phone.runUntil(() -> questions.getAdapter().getCount() == 1, 5000);
        questions.performItemClick(null, 0, 0);
        ListView answers = (ListView) answer.findViewById(R.id.oa_lv_answers);
        phone.runUntil(() -> answers.getAdapter().getCount() == 2, 5000);
        View others = answers.getAdapter().getView(0, null, answers);
        View own = answers.getAdapter().getView(1, null, answers);
        // Row 0 is the other teacher's answer and row 1 is the owner's own. The owner cannot
        // delete others' answers and cannot adopt his own.
        assertEquals(View.GONE, others.findViewById(R.id.questions_answer_delete).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.questions_answer_adopt).getVisibility());

        others.findViewById(R.id.questions_answer_adopt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick(); // 确定采纳
        // After adopting, the question model must report isState() and the re-rendered first
        // answer must hide its adopt button. The count check keeps getView from running on an
        // empty list while it reloads.
        phone.runUntil(() -> ((QuestionsModel) questions.getAdapter().getItem(0)).isState() && answers.getCount() > 0
                && answers.getAdapter().getView(0, null, answers).findViewById(R.id.questions_answer_adopt).getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, answers.getAdapter().getView(0, null, answers).findViewById(R.id.questions_answer_adopt).getVisibility());

        // own is the row view rendered before the adopt. Its delete button still brings up the
        // confirm dialog.
        own.findViewById(R.id.questions_answer_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick(); // 确定删除
        phone.runUntil(() -> answers.getAdapter().getCount() == 1, 5000);
        // The server's question drops to one answer, and the question row shows the solved state.
        assertEquals(1, mine.answers.size());
        assertEquals("已解决", ((TextView) questions.getAdapter().getView(0, null, questions)
                .findViewById(R.id.questions_item_state)).getText().toString());
    }
}
