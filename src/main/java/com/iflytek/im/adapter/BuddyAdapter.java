/*
 * Binds rows of a contact cursor to the item_buddy layout, showing each row's display name and
 * avatar. newView inflates a row and stores a ViewHolder in its tag. bindView reads the holder
 * back, picks the name through getProperName, builds a full jid from the jid column and the
 * service name, and passes these to refreshCheckView. The base refreshCheckView hides the check
 * box, so subclasses override it to add selection.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示好友信息适配器<br>
 * 继承自CursorAdapter，从Cursor中读取好友信息进行显示
 */
public class BuddyAdapter extends CursorAdapter {
	
	public BuddyAdapter(Fragment fragment) {
		// Starts with no cursor and flags 0, so rows appear only once a cursor is supplied through
		// the CursorAdapter API; the fragment's activity becomes the adapter's context.
		super(fragment.getActivity(), null, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_buddy, null);
		ViewHolder holder = new ViewHolder();
		holder.avatarView = (ImageView)view.findViewById(R.id.buddy_avatar);
		holder.nameView = (TextView)view.findViewById(R.id.buddy_name);
		holder.checkView = (CheckBox)view.findViewById(R.id.buddy_check);
		holder.contentView = (TextView)view.findViewById(R.id.buddy_str);
		view.setTag(holder);
		return view;
	}

	/**获取显示名称，即备注名、昵称、姓名三个字段中，按照优先级依次取值<br>，都为空则返回jid名(不包含@及其后面的字符串)
	 * @param cursor
	 * @return 显示名称
	 */
	public static String getProperName(Cursor cursor) {
		// Example: markname empty and nickname "Tom" gives "Tom"; with all three empty, only the
		// local part of the jid column is returned.
		String proName = cursor.getString(cursor.getColumnIndex("markname")) ;
		if (TextUtils.isEmpty(proName)) {
			proName = cursor.getString(cursor.getColumnIndex("nickname")) ;
			if (TextUtils.isEmpty(proName)){
				proName = cursor.getString(cursor.getColumnIndex("name")) ;
				proName = !TextUtils.isEmpty(proName) ? proName : MyXMPPStringUtils.parseLocalpart(cursor.getString(cursor.getColumnIndex("jid")));
			}
		}
		return proName;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag() ;
		//获取显示名称
		String proName = getProperName(cursor) ;
		//获取jid
		String id = MyXMPPStringUtils.completeJidFrom(cursor.getString(cursor.getColumnIndex("jid")), AppConfig.getServiceName()) ;
		//显示名称
		holder.nameView.setText(proName) ;
		//显示头像
		String photoId = cursor.getString(cursor.getColumnIndex("photo")) ;
		ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(photoId), holder.avatarView);
		//刷新checkview
		refreshCheckView(holder.checkView, id,  proName, photoId);
	}

	/**
	 * Hook called for every bound row with the completed jid, display name and photo id; this base
	 * version always hides the box.
	 */
	protected void refreshCheckView(CheckBox checkView, String userId, String userName, String photo) {
		checkView.setVisibility(View.GONE);
	}

	/**
	 * Fields are package-private so adapters in this package can fill them; contentView is found
	 * in newView but not set in bindView.
	 */
	public static class ViewHolder{
		ImageView avatarView ;
		TextView nameView ;
		CheckBox checkView ;
		TextView contentView ;
	}

}
