/*
 * Fills a news list in which each row shows one NewsModel's title and date, taken from the list
 * passed in, which the adapter keeps by reference. A new row is inflated once and its child views
 * are cached in a NewsViewholder tag. A recycled row reuses that holder and only has its two texts
 * reset.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.models.NewsModel;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private List<NewsModel> newsList;
	private LayoutInflater inflater;
	private Context context;
	
	public NewsAdapter(Context context,List<NewsModel> newsList) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.newsList=newsList;
	}
	

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so it stays valid only while the list order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewholder newsViewholder;
		// Only a missing convertView triggers inflation and child lookups; a reused view brings
		// its holder along through setTag/getTag.
		if (convertView == null) {
			convertView=inflater.inflate(R.layout.news_item, null);
			newsViewholder=new NewsViewholder();
			
			newsViewholder.linearLayout=(LinearLayout) convertView.findViewById(R.id.news_item_layout);
			newsViewholder.tv_tittle=(TextView) convertView.findViewById(R.id.news_item_tittle);
			newsViewholder.tv_date=(TextView) convertView.findViewById(R.id.news_item_date);
			newsViewholder.img_arrow=(ImageView) convertView.findViewById(R.id.news_item_arrow);
			
			convertView.setTag(newsViewholder);
		}else {
			newsViewholder=(NewsViewholder) convertView.getTag();
		}
		
		NewsModel newsModel=newsList.get(position);
		
		// Only title and date are bound for each position; the container and arrow views are
		// looked up but left as the layout defines them.
		newsViewholder.tv_tittle.setText(newsModel.getTittle());
		newsViewholder.tv_date.setText(newsModel.getDate());
		
		return convertView;
	}
	public class NewsViewholder {
		LinearLayout linearLayout;
		TextView tv_tittle;
		TextView tv_date;
		ImageView img_arrow;
	}

}
