/*
 * Shows the answers to one question and lets the user adopt an answer as the best one or delete
 * it. getView binds author, content, time and a circular avatar, shows or hides the delete and
 * adopt controls from the model's flags, and attaches click listeners that open a confirm dialog.
 * Confirming calls HttpAdopt or HttpDelete, which send a GET request to the server. When the JSON
 * reply reports success, they post a QuestionsDetailEvents on the default EventBus. The adapter
 * never changes its own list, so reloading is left to whatever receives that event.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.events.QuestionsEvents;
import com.iflytek.jiangxiyun.models.QuestionsAnswerModel;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.iflytek.utilities.DialogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsAnswerAdapter extends BaseAdapter {

	private List<QuestionsAnswerModel> questionsAnswerList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction and sent with every adopt request, whichever row is clicked.
	 */
	private String qid, uid;
	/**
	 * One DialogUtil shared by all rows; each confirm dialog is opened and closed through it using
	 * this adapter's context.
	 */
	private DialogUtil netDialog;
	
	public QuestionsAnswerAdapter(Context context,List<QuestionsAnswerModel> questionsAnswerList,String qid,String uid) {
		this.context=context;
		this.questionsAnswerList=questionsAnswerList;
		inflater=LayoutInflater.from(context);
		this.qid=qid;
		this.uid=uid;
		netDialog= new DialogUtil();
	}
	

	@Override
	public int getCount() {
		return questionsAnswerList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionsAnswerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			
			convertView=inflater.inflate(R.layout.questions_answer, null);
			viewHolder=new ViewHolder();
			viewHolder.imgHeader = (ImageView) convertView.findViewById(R.id.questions_answer_header);
			viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.questions_answer_author);
			viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.questions_answer_delete);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.questions_answer_content);
			viewHolder.imgAccept = (ImageView) convertView.findViewById(R.id.questions_answer_accept);
			viewHolder.tvAdopt = (TextView) convertView.findViewById(R.id.questions_answer_accept_text);
			viewHolder.layoutAdopt = (LinearLayout) convertView.findViewById(R.id.questions_answer_adopt);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.questions_answer_time);
			convertView.setTag(viewHolder);
			
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		final QuestionsAnswerModel questionsAnswer=questionsAnswerList.get(position);
		viewHolder.tvAuthor.setText(questionsAnswer.getAuthor());
		viewHolder.tvContent.setText(questionsAnswer.getContent());
		viewHolder.tvTime.setText(questionsAnswer.getCtime());
		
		// Visibility is set in both branches, so a recycled row never keeps the previous answer's
		// delete or adopt control.
		if (questionsAnswer.isCanDelete()) {
			viewHolder.tvDelete.setVisibility(View.VISIBLE);
		}else {
			viewHolder.tvDelete.setVisibility(View.GONE);
		}
		
		if (!questionsAnswer.isCanAdopt()) {
			viewHolder.layoutAdopt.setVisibility(View.GONE);
		}else {
			viewHolder.layoutAdopt.setVisibility(View.VISIBLE);
		}
		
		 
		// The options are rebuilt on every bind. Avatars are cached in memory and on disk and
		// drawn through CircleBitmapDisplayer, which gives the round header image.
		DisplayImageOptions options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer())
		.build();
		
		// The Universal Image Loader singleton must already be initialised with a configuration
		// before this call.
		ImageLoader.getInstance().displayImage(questionsAnswer.getHeaderUrl(), viewHolder.imgHeader, options);	
		
		// The listeners are replaced on every bind, so a recycled row always acts on the answer
		// currently at its position; questionsAnswer is final so the anonymous classes can capture
		// it.
		viewHolder.layoutAdopt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The confirm dialog's first button only closes it. The second starts the adopt
				// request and closes the dialog straight away, without waiting for the server's
				// reply.
				netDialog.showChooseDialog(context, "确定采纳为最佳答案",
						"取消",
						"确定", 
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								netDialog.cancleChooseDialog(context);
							}
						},
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								HttpAdopt(uid, questionsAnswer.getAnswerId(), qid);
								netDialog.cancleChooseDialog(context);
							}
						});
				
			}
		});
		viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same confirm flow as adopting: cancel closes the dialog, and confirm starts the
				// delete request and closes it at once.
				netDialog.showChooseDialog(context, "确定删除！",
						"取消",
						"确定", 
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								netDialog.cancleChooseDialog(context);
							}
						},
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								HttpDelete(questionsAnswer.getAnswerId());
								netDialog.cancleChooseDialog(context);
							}
						});
			}
		});
		return convertView;
	}
	
	/**
	 * Sends the answer id, user id and question id as query parameters of a GET request; the reply
	 * is handled on the callback, not here.
	 */
	private void HttpAdopt(String uid, String ansid, String qid) {
		RequestParams rp=new RequestParams();
		rp.put("ansid", ansid);
		rp.put("uid", uid);
		rp.put("qid", qid);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get("http://www.learnhub.example/onlineAnswer/adoptAnswer", rp, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// The bytes are decoded with the platform default charset.
							String result=new String(responseBody);
							// strip a leading byte order mark
							if (result.startsWith("\ufeff")) {
								result=result.substring(1);
							}
							Log.e("QUESTIONS_ADOPT", result);
							// Malformed text or a missing "status" key throws JSONException, which
							// is caught and printed, so no event is posted.
							JSONObject jsonObject=new JSONObject(result);
							// For this endpoint, success is the status string "200".
							if (jsonObject.getString("status").equals("200")) {
								
								// Posts the same event, with the same argument, that a successful
								// delete posts.
								EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(2457));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// On a failed request nothing is shown or posted, and the list stays as it is.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						
					}
				});
	}
	/**
	 * Deletes an answer by id; the server expects it under the key "aid", not "ansid".
	 */
	private void HttpDelete(String ansid) {
		RequestParams rp=new RequestParams();
		rp.put("aid", ansid);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get("http://www.learnhub.example/onlineAnswer/deleteAnswerByAid", rp, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result=new String(responseBody);
							// strip a leading byte order mark
							if (result.startsWith("\ufeff")) {
								result=result.substring(1);
							}
							Log.e("QUESTIONS_DELETE", result);
							JSONObject jsonObject=new JSONObject(result);
							// For this endpoint, success is the status string "1" rather than
							// "200".
							if (jsonObject.getString("status").equals("1")) {
								
								EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(2457));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						
					}
				});
	}
	
	/**
	 * Caches the row's child views; imgAccept and tvAdopt are looked up but never changed in
	 * getView.
	 */
	protected class ViewHolder{
		
		ImageView imgHeader;
		TextView tvAuthor;
		TextView tvContent;
		ImageView imgAccept;
		TextView tvAdopt;
		LinearLayout layoutAdopt;
		TextView tvTime;
		TextView tvDelete;
	}

}
