/*
 * Lists answers, showing each answer's content, its date, and a title line built from HTML so that
 * a fixed label and the question title get different colours. The list is held by reference. Rows
 * are recycled through a ViewHolder kept in the view's tag, so the three TextViews are looked up
 * only when a row is first inflated.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.models.QuestionsMyAnswerModel;

import java.util.List;

public class QuestionsMyAnswersAdapter extends BaseAdapter {

	private List<QuestionsMyAnswerModel> questionsMyAnswerList;
	private LayoutInflater inflater;
	private Context context;
	
	public QuestionsMyAnswersAdapter(Context context,List<QuestionsMyAnswerModel> questionsMyAnswerList){
		this.context=context;
		this.questionsMyAnswerList=questionsMyAnswerList;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return questionsMyAnswerList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionsMyAnswerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its views cached in the tag; a reused row skips straight to
		// binding.
		if (convertView==null) {
			
			convertView=inflater.inflate(R.layout.questions_my_answers_item, null);
			viewHolder=new ViewHolder();
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.questions_my_answer_content);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.questions_my_answer_date);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.questions_my_answer_title);
			convertView.setTag(viewHolder);
			
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		QuestionsMyAnswerModel questionsMyAnswer=questionsMyAnswerList.get(position);
		viewHolder.tvContent.setText(questionsMyAnswer.getContent());
		// A blue label meaning "answered question" is followed by the title in grey. Html.fromHtml
		// turns the font tags into coloured spans. The title is inserted unescaped, so characters
		// such as < or & in it are read as markup and not shown literally.
		String string="<font color=#1658b4>回答问题：</font>"+"<font color= #555555>"+questionsMyAnswer.getTitle()+"</font>";
		viewHolder.tvTitle.setText(Html.fromHtml(string));
		viewHolder.tvDate.setText(questionsMyAnswer.getDate());
		
		return convertView;
	}

	protected class ViewHolder{
		TextView tvContent;
		TextView tvTitle;
		TextView tvDate;
	}
}
