/*
 * Lists questions, showing for each one its number, title, time and a solved or unsolved label.
 * The adapter reads the list it was given by reference and recycles rows through a
 * QuestionsViewHolder stored in the view's tag. Each bind resets every field, including the state
 * label's text and enabled flag, so a recycled row never shows the previous question's state.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.models.QuestionsModel;

import java.util.List;

public class QuestionsAdapter extends BaseAdapter {

	private List<QuestionsModel> questionsList;
	private LayoutInflater inflater;
	private Context context;
	
	public QuestionsAdapter(Context context,List<QuestionsModel> questionsList) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.questionsList=questionsList;
	}
	
	@Override
	public int getCount() {
		return questionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionsViewHolder questionsViewHolder;
		// The first inflation caches the four TextViews; later calls with a recycled view get them
		// back from the tag.
		if (convertView==null) {
			
			convertView=inflater.inflate(R.layout.questions_item, null);
			questionsViewHolder=new QuestionsViewHolder();
			questionsViewHolder.tv_number=(TextView) convertView.findViewById(R.id.questions_item_number);
			questionsViewHolder.tv_state=(TextView) convertView.findViewById(R.id.questions_item_state);
			questionsViewHolder.tv_time=(TextView) convertView.findViewById(R.id.questions_item_time);
			questionsViewHolder.tv_title=(TextView) convertView.findViewById(R.id.questions_item_title);
			convertView.setTag(questionsViewHolder);
		}else {
			questionsViewHolder=(QuestionsViewHolder) convertView.getTag();
		}
		
		QuestionsModel questions=questionsList.get(position);
		// Concatenating with "" produces a String, so the CharSequence overload of setText is used
		// and not the overload that takes a resource id.
		questionsViewHolder.tv_number.setText(""+questions.getNumber());
		questionsViewHolder.tv_title.setText(questions.getTitle());
		questionsViewHolder.tv_time.setText(questions.getTime());
		// A true state shows the label meaning "solved" and enables the view; false shows
		// "unsolved" and disables it. Both branches set both properties, so recycled rows cannot
		// carry over the old state.
		if (questions.isState()) {
			questionsViewHolder.tv_state.setText("已解决");
			questionsViewHolder.tv_state.setEnabled(true);
		}else {
			questionsViewHolder.tv_state.setText("未解决");
			questionsViewHolder.tv_state.setEnabled(false);
		}
		
		return convertView;
	}

	public class QuestionsViewHolder {
		
		TextView tv_number;
		TextView tv_title;
		TextView tv_time;
		TextView tv_state;
		
	}
}
