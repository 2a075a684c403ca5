package com.iflytek.im.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.iflytek.im.R;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.utils.DateUtils;
import com.iflytek.im.utils.EmoUtils;
import com.iflytek.im.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 会话适配器
 */
public class SessionAdapter extends CursorAdapter {
	private static final String TAG = SessionAdapter.class.getSimpleName();
	private ViewHolder mViewHolder = null;
	private SwipeLayout.SwipeListener swipeListener = null;

	/**
	 * Starts with no cursor and no flags, so the list stays empty until a cursor is swapped in;
	 * the swipe listener is only stored here.
	 */
	public SessionAdapter(Context context, SwipeLayout.SwipeListener swipeListener) {
		super(context, null, 0);
		this.swipeListener = swipeListener;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent, so layout params declared on the item root are not applied.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.item_session, null);

		ViewHolder viewHolder = new ViewHolder();
		// All row views except deleteView are looked up inside R.id.swipe, so item_session must
		// nest them under it.
		viewHolder.swipeLayout = (LinearLayout) itemView
				.findViewById(R.id.swipe);
		viewHolder.deleteView = itemView.findViewById(R.id.delete);
		viewHolder.titleView = (TextView) viewHolder.swipeLayout
				.findViewById(R.id.session_title);
		viewHolder.avatarView = (ImageView) viewHolder.swipeLayout
				.findViewById(R.id.session_avatar);
		viewHolder.timestampView = (TextView) viewHolder.swipeLayout
				.findViewById(R.id.session_timestamp);
		viewHolder.tipView = (ImageView) viewHolder.swipeLayout
				.findViewById(R.id.session_tip);
		viewHolder.contentView = (TextView) viewHolder.swipeLayout
				.findViewById(R.id.session_content);
		viewHolder.sessionView = (LinearLayout) viewHolder.swipeLayout
				.findViewById(R.id.session);

		// The holder rides on the view tag so bindView can reuse the lookups when rows are
		// recycled.
		itemView.setTag(viewHolder);
		return itemView;
	}

	/**
	 * come_from 1 uses the person naming rules, 2 the group rules, and any other value gives an
	 * empty title.
	 */
	public static String getShowName(Cursor cursor) {
		int type = cursor.getInt(cursor.getColumnIndex("come_from"));
		switch (type) {
		case 1: {
			return getProperName(cursor);
		}

		case 2: {
			return getProperGroupName(cursor);
		}

		default:
			return "";
		}
	}

	/**
	 * Fallback order is remark, nickname, real name, then the local part of _participantid; null
	 * and empty both count as missing.
	 */
	private static String getProperName(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("session_mark"));
		if (!TextUtils.isEmpty(name))
			return name;

		name = cursor.getString(cursor.getColumnIndex("session_nick"));
		if (!TextUtils.isEmpty(name))
			return name;

		name = cursor.getString(cursor.getColumnIndex("session_real"));
		if (!TextUtils.isEmpty(name))
			return name;

		return MyXMPPStringUtils.parseLocalpart(cursor.getString(cursor
				.getColumnIndex("_participantid")));

	}

	/**
	 * Unlike the person rules, the nickname goes through defaultGroupName and session_real is
	 * reduced to its local part instead of being shown as is.
	 */
	private static String getProperGroupName(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("session_mark"));
		if (!TextUtils.isEmpty(name))
			return name;

		name = cursor.getString(cursor.getColumnIndex("session_nick"));
		if (!TextUtils.isEmpty(name))
			return StringUtils.defaultGroupName(name);

		return MyXMPPStringUtils.parseLocalpart(cursor.getString(cursor
				.getColumnIndex("session_real")));
	}

	/**
	 * Maps come_from 1 to 80, 2 to 48 and any other value to 16.
	 */
	public static int getTypeFromCursor(Cursor cursor) {
		int comeFrom = cursor.getInt(cursor.getColumnIndex("come_from"));
		if (comeFrom == 1)
			return 80;
		else if (comeFrom == 2)
			return 48;
		else
			return 16;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Overwritten on every bind, so it only refers to the current row during this call.
		mViewHolder = (ViewHolder) view.getTag();

		// 1.显示最后一条消息的时间
		long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		mViewHolder.timestampView.setText(DateUtils
				.getFriendlyFormatTimeByDate(context, timestamp));

		// 2.获取最后一条消息的完整内容
		String contentHolder = cursor.getString(cursor.getColumnIndex("content"));
		CharSequence content = EmoUtils.parseEmoSpans(context, contentHolder, 18);

		// 3.获得来源
		int comeFrom = cursor.getInt(cursor.getColumnIndex("come_from"));
		// 4.获得未读
		int unread = cursor.getInt(cursor.getColumnIndex("unread"));
		// 超过2位数直接显示"99+"
		String unreadStr = "";
		// For example 150 unread shows "99+" and 7 shows "7"; 0 gives "0", but the unread texts
		// are only used when unread > 0.
		if (unread > 99) {
			unreadStr = "99+";
		} else {
			unreadStr = unread + "";
		}

		mViewHolder.titleView.setText(getShowName(cursor));

		// 5.消息状态
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		// 维护置顶标记
		boolean isMessageTop = (cursor.getInt(cursor.getColumnIndex("_priority")) > 0) ? true
				: false;
		// 单独处理内容
		switch (comeFrom) {
		// Unread counts prefix the content with tip_say; the avatar comes from session_avatar.
		case 1: {// 单聊
			if (unread > 0) {
				mViewHolder.tipView.setVisibility(View.VISIBLE);
				mViewHolder.contentView.setText(emoBuilder("",
						context.getString(R.string.tip_say, unreadStr), content));
			} else {
				mViewHolder.tipView.setVisibility(View.GONE);
				mViewHolder.contentView.setText(content);
			}

			String avatar = cursor.getString(cursor.getColumnIndex("session_avatar"));
			ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(avatar),
					mViewHolder.avatarView);
			break;
		}
		// Groups always show the default group avatar; the orange mention tip is only non-empty
		// when participant_name is set.
		case 2: {// 群聊
			String whoAtMe = cursor.getString(cursor.getColumnIndex("participant_name"));
			String tip = "";
			if (!TextUtils.isEmpty(whoAtMe)) {
				tip = context.getString(R.string.some_one_at_me);
			}

			mViewHolder.avatarView.setImageResource(R.drawable.default_group);
			// Received messages name the sender; empty content shows nothing rather than a bare
			// sender prefix.
			if (MessageConstant.isMessageRecv(status)) {

				// 该消息发送者
				String who = cursor.getString(cursor.getColumnIndex("sender"));
				if (unread > 0) {
					mViewHolder.tipView.setVisibility(View.VISIBLE);
					mViewHolder.contentView.setText(TextUtils.isEmpty(content) ? ""
							: emoBuilder(tip,
									context.getString(R.string.tip_who_say, unreadStr, who),
									content));
				} else {
					mViewHolder.tipView.setVisibility(View.GONE);
					mViewHolder.contentView.setText(TextUtils.isEmpty(content) ? "" : emoBuilder(tip,
							context.getString(R.string.who_say, who), content));
				}
			} else {
				// Own messages have no sender prefix, and the prefix is added even when the
				// content is empty.
				if (unread > 0) {
					mViewHolder.tipView.setVisibility(View.VISIBLE);
					mViewHolder.contentView.setText(emoBuilder(tip,
							context.getString(R.string.tip_say, unreadStr), content));
				} else {
					mViewHolder.tipView.setVisibility(View.GONE);
					mViewHolder.contentView.setText(content);
				}
			}
			break;
		}
		default:
			break;
		}

		// Both branches set the left drawable so a recycled row does not keep the error icon.
		if (4 == status) {
			// 发送失败时最后一条消息出现重发标志
			ViewUtils.setCompoundDrawables(mViewHolder.contentView, context
					.getResources().getDrawable(R.drawable.msg_error), null, null, null);
		} else {
			ViewUtils.setCompoundDrawables(mViewHolder.contentView, null, null, null, null);
		}

		// _priority > 0 marks a pinned session; both branches set a background so recycled rows
		// lose the pinned look.
		if (isMessageTop) {
			// 消息显示置顶标志
			mViewHolder.sessionView
					.setBackgroundResource(R.drawable.item_deep_white_selector);
		} else {
			mViewHolder.sessionView
					.setBackgroundResource(R.drawable.item_white_selector);
		}
	}

	/**
	 * Result is the orange `who` text, then action, then content; `who` is inserted into HTML
	 * markup as given.
	 */
	private CharSequence emoBuilder(String who, CharSequence action,
			CharSequence content) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		CharSequence atStr = Html.fromHtml("<font color='#ff7700'>" + who
				+ "</font>");
		builder.append(atStr);
		builder.append(action);
		builder.append(content);
		return builder;
	}

	public void onDestroy() {

	}

	/**
	 * Caches the row views found in newView.
	 */
	private static class ViewHolder {
		TextView titleView;
		ImageView avatarView;
		ImageView tipView;

		TextView contentView;
		TextView timestampView;

		View deleteView;
		LinearLayout sessionView;

		LinearLayout swipeLayout;
	}
}
