/*
 * Runs a question-and-answer screen with two list tabs and a detail panel in one layout. The first
 * tab lists all questions, and the second lists items fetched for the logged-in user. Tapping a
 * row in either list calls openDetail, which records qid, swaps the list panel for the detail
 * panel and loads the question. A non-null qid is the only marker that the detail panel is open,
 * and back closes it. List and detail responses go through getData, and answers or adopt/delete
 * results arrive as bus events, after which the detail and both lists reload.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.QuestionsAdapter;
import com.iflytek.jiangxiyun.adapter.QuestionsAnswerAdapter;
import com.iflytek.jiangxiyun.adapter.QuestionsMyAnswersAdapter;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.common.UrlConfig;
import com.iflytek.jiangxiyun.events.QuestionsEvents;
import com.iflytek.jiangxiyun.models.QuestionsAnswerModel;
import com.iflytek.jiangxiyun.models.QuestionsModel;
import com.iflytek.jiangxiyun.models.QuestionsMyAnswerModel;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.InputDialog;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答模块：问题列表、我的回答、问题详情(回答、采纳、删除)
 */
public class OnlineAnswerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** QuestionsNewActivity 发布成功时 setResult(1) */
	private static final int REQUEST_NEW_QUESTION = 1;

	private TextView tvBack, tvNew, tvTabAll, tvTabMine, tvDetailTitle, tvDetailContent;
	private ListView lvQuestions, lvMyAnswers, lvAnswers;
	private View layoutList, layoutDetail;
	private InputDialog inputDialog;
	private AsyncHttpClient client;
	private UserInfo userInfo;

	private List<QuestionsModel> questionsList = new ArrayList<QuestionsModel>();
	private List<QuestionsMyAnswerModel> myAnswersList = new ArrayList<QuestionsMyAnswerModel>();
	private List<QuestionsAnswerModel> answersList = new ArrayList<QuestionsAnswerModel>();
	private QuestionsAdapter questionsAdapter;
	private QuestionsMyAnswersAdapter myAnswersAdapter;
	/**
	 * Rebuilt for each opened question, because it is constructed with that question's id and the
	 * current user id.
	 */
	private QuestionsAnswerAdapter answerAdapter;
	/** 当前打开的问题，未打开详情时为空 */
	private String qid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		client = ((EduApplication) getApplicationContext()).getClient();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		setContentView(R.layout.online_answer);
		init();
		// Both lists load at start; the detail loads only when a question is opened.
		httpGetQuestions();
		httpGetMyAnswers();
	}

	private void init() {
		tvBack = (TextView) findViewById(R.id.oa_tv_back);
		tvNew = (TextView) findViewById(R.id.oa_tv_new);
		tvTabAll = (TextView) findViewById(R.id.oa_tv_tab_all);
		tvTabMine = (TextView) findViewById(R.id.oa_tv_tab_mine);
		tvDetailTitle = (TextView) findViewById(R.id.oa_tv_detail_title);
		tvDetailContent = (TextView) findViewById(R.id.oa_tv_detail_content);
		layoutList = findViewById(R.id.oa_layout_list);
		layoutDetail = findViewById(R.id.oa_layout_detail);
		lvQuestions = (ListView) findViewById(R.id.oa_lv_questions);
		lvMyAnswers = (ListView) findViewById(R.id.oa_lv_my_answers);
		lvAnswers = (ListView) findViewById(R.id.oa_lv_answers);

		questionsAdapter = new QuestionsAdapter(this, questionsList);
		lvQuestions.setAdapter(questionsAdapter);
		lvQuestions.setOnItemClickListener(this);
		myAnswersAdapter = new QuestionsMyAnswersAdapter(this, myAnswersList);
		lvMyAnswers.setAdapter(myAnswersAdapter);
		lvMyAnswers.setOnItemClickListener(this);

		inputDialog = new InputDialog(this, R.style.DialogUtil);
		tvBack.setOnClickListener(this);
		tvNew.setOnClickListener(this);
		tvTabAll.setOnClickListener(this);
		tvTabMine.setOnClickListener(this);
		findViewById(R.id.oa_btn_answer).setOnClickListener(this);
		// The screen starts on the all-questions tab.
		showTab(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// qid doubles as the detail-open flag, so back first returns to the lists and only then
		// closes the screen.
		if (qid != null) {
			closeDetail();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oa_tv_back:
			onBackPressed();
			break;
		case R.id.oa_tv_new:
			startActivityForResult(new Intent(this, QuestionsNewActivity.class), REQUEST_NEW_QUESTION);
			break;
		case R.id.oa_tv_tab_all:
			showTab(true);
			break;
		case R.id.oa_tv_tab_mine:
			showTab(false);
			break;
		case R.id.oa_btn_answer:
			inputDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the new-question screen switches to the first tab and reloads
		// it; any other result leaves the screen as it is.
		if (requestCode == REQUEST_NEW_QUESTION && resultCode == 1) {
			showTab(true);
			httpGetQuestions();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves both lists, so the parent decides which backing list the position
		// indexes.
		if (parent == lvQuestions) {
			openDetail(questionsList.get(position).getQid());
		} else if (parent == lvMyAnswers) {
			openDetail(myAnswersList.get(position).getQid());
		}
	}

	/**
	 * 2321：输入框提交的回答内容；2457：采纳或删除成功
	 */
	public void onEventMainThread(QuestionsEvents.QuestionsDetailEvents event) {
		switch (event.getType()) {
		case 2321:
			// Answers are sent only while a question is open; text arriving after the panel has
			// closed is dropped.
			if (qid != null) {
				httpAnswer(qid, (String) event.getData());
			}
			break;
		case 2457:
			// After an adopt or delete, the detail reloads if a question is still open, and both
			// lists reload regardless.
			if (qid != null) {
				httpGetDetail(qid);
			}
			httpGetQuestions();
			httpGetMyAnswers();
			break;
		default:
			break;
		}
	}

	/**
	 * Only toggles visibility and tab colours; no data is reloaded.
	 */
	private void showTab(boolean all) {
		lvQuestions.setVisibility(all ? View.VISIBLE : View.GONE);
		lvMyAnswers.setVisibility(all ? View.GONE : View.VISIBLE);
		tvTabAll.setTextColor(getResources().getColor(all ? R.color.tab_selected : R.color.tab_normal));
		tvTabMine.setTextColor(getResources().getColor(all ? R.color.tab_normal : R.color.tab_selected));
	}

	private void openDetail(String questionId) {
		qid = questionId;
		// Clears the previous question's text and answers immediately, so they are not shown while
		// the new detail loads.
		tvDetailTitle.setText("");
		tvDetailContent.setText("");
		answersList.clear();
		answerAdapter = new QuestionsAnswerAdapter(this, answersList, qid, userInfo.getUid());
		lvAnswers.setAdapter(answerAdapter);
		layoutList.setVisibility(View.GONE);
		tvNew.setVisibility(View.GONE);
		layoutDetail.setVisibility(View.VISIBLE);
		httpGetDetail(qid);
	}

	private void closeDetail() {
		// Clearing qid also makes httpGetDetail ignore late responses for the question that was
		// just closed.
		qid = null;
		layoutDetail.setVisibility(View.GONE);
		layoutList.setVisibility(View.VISIBLE);
		tvNew.setVisibility(View.VISIBLE);
	}

	/**
	 * 去掉 BOM 后取出 status 为 "200" 的 data，否则返回空
	 */
	private static Object getData(String result) throws JSONException {
		// JSONObject cannot parse a leading byte-order mark, so it is dropped first.
		if (result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		JSONObject jsonObject = new JSONObject(result);
		// getString throws when status is absent. Any status other than "200" yields null, which
		// the list loaders treat as an empty list and the detail treats as a missing question.
		if (!"200".equals(jsonObject.getString("status"))) {
			return null;
		}
		return jsonObject.get("data");
	}

	private void httpGetQuestions() {
		client.get(this, UrlConfig.QUESTIONS_GET_LIST, null, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				try {
					JSONArray array = (JSONArray) getData(result);
					// A parse error inside getData keeps the old rows, because it throws before
					// this clear; an error inside the loop leaves the rows parsed so far.
					questionsList.clear();
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						QuestionsModel model = new QuestionsModel();
						model.setQid(jo.getString("qid"));
						model.setTitle(jo.getString("title"));
						model.setTime(jo.getString("ctime"));
						model.setNumber(jo.getString("answer_count"));
						// A state of 1 maps to true and any other value to false, the same test
						// the detail uses for a solved question.
						model.setState(jo.getInt("state") == 1);
						questionsList.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				questionsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
				new ToastUtil().showErrorToast(OnlineAnswerActivity.this, "获取问题列表失败");
			}
		});
	}

	private void httpGetMyAnswers() {
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		client.get(this, UrlConfig.QUESTIONS_MY_QUESTIONS, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				try {
					JSONArray array = (JSONArray) getData(result);
					myAnswersList.clear();
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						QuestionsMyAnswerModel model = new QuestionsMyAnswerModel();
						model.setQid(jo.getString("qid"));
						model.setTitle(jo.getString("title"));
						model.setContent(jo.getString("content"));
						model.setDate(jo.getString("ctime"));
						myAnswersList.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myAnswersAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
			}
		});
	}

	private void httpGetDetail(final String questionId) {
		RequestParams params = new RequestParams();
		params.put("qid", questionId);
		client.get(this, UrlConfig.QUESTIONS_DETAIL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				// Drops responses for a question that is no longer open. For example, if the user
				// opens A, goes back and opens B before A's reply arrives, A's reply is ignored.
				if (!questionId.equals(qid)) {
					return;
				}
				try {
					JSONObject question = (JSONObject) getData(result);
					// Null here means the status was not "200".
					if (question == null) {
						new ToastUtil().showErrorToast(OnlineAnswerActivity.this, "问题不存在");
						return;
					}
					tvDetailTitle.setText(question.getString("title"));
					tvDetailContent.setText(question.getString("content"));
					// 提问者可以采纳别人的回答(问题未解决时)，回答者可以删除自己的回答
					boolean asker = question.getString("uid").equals(userInfo.getUid());
					boolean solved = question.getInt("state") == 1;
					JSONArray answers = question.getJSONArray("answers");
					answersList.clear();
					for (int i = 0; i < answers.length(); i++) {
						JSONObject ja = answers.getJSONObject(i);
						boolean mine = ja.getString("uid").equals(userInfo.getUid());
						QuestionsAnswerModel model = new QuestionsAnswerModel();
						model.setAnswerId(ja.getString("aid"));
						model.setAuthor(ja.getString("uname"));
						model.setContent(ja.getString("content"));
						model.setCtime(ja.getString("ctime"));
						model.setHeaderUrl(ja.getString("avatar"));
						model.setCanDelete(mine);
						// An asker viewing an unsolved question can adopt other users' answers but
						// not their own. Once state is 1, no answer can be adopted, while users
						// can always delete their own answers.
						model.setCanAdopt(asker && !solved && !mine);
						answersList.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so any rows parsed before the error are shown.
				answerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
				new ToastUtil().showErrorToast(OnlineAnswerActivity.this, "获取问题详情失败");
			}
		});
	}

	private void httpAnswer(final String questionId, String content) {
		RequestParams params = new RequestParams();
		params.put("qid", questionId);
		params.put("uid", userInfo.getUid());
		params.put("content", content);
		client.get(this, UrlConfig.QUESTIONS_REPLY, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				try {
					// Same byte-order-mark handling as getData, but the status is checked inline
					// because this reply has no data to read.
					if (result.startsWith("\ufeff")) {
						result = result.substring(1);
					}
					if ("200".equals(new JSONObject(result).getString("status"))) {
						// The detail reloads only if the answered question is still open, while
						// both lists reload either way.
						if (questionId.equals(qid)) {
							httpGetDetail(questionId);
						}
						httpGetQuestions();
						httpGetMyAnswers();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached both for a status other than "200" and for a reply that cannot be
				// parsed.
				new ToastUtil().showErrorToast(OnlineAnswerActivity.this, "回答失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
				new ToastUtil().showErrorToast(OnlineAnswerActivity.this, "回答失败");
			}
		});
	}
}
