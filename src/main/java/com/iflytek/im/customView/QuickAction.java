package com.iflytek.im.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.im.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 锚定在某个控件下方的弹出菜单，每项带图标和文字；点击一项后通知监听者并关闭。
 */
public class QuickAction {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final LinearLayout mTrack;
	private final PopupWindow mWindow;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		mTrack.setBackgroundColor(Color.parseColor("#FF393A3F"));
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		final int pos = mItems.size();
		mItems.add(item);
		TextView view = new TextView(mContext);
		int padding = ViewUtils.dipToPixel(mContext, 12);
		view.setPadding(padding, padding, padding * 2, padding);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setTextColor(Color.WHITE);
		view.setText(item.getTitle());
		if (item.getIcon() != null) {
			int size = ViewUtils.dipToPixel(mContext, 24);
			item.getIcon().setBounds(0, 0, size, size);
			view.setCompoundDrawables(item.getIcon(), null, null, null);
			view.setCompoundDrawablePadding(padding);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}
