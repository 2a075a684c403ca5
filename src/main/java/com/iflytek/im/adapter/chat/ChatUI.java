/*
 * Base for chat row renderers: it inflates the subclass layout and fills the parts every row
 * shares, which are the timestamp, avatars, sender name and send-status icon. A subclass's
 * renderView binds its own content, then calls updateBaseRecv or updateBaseSend. Both of these go
 * through updateTimeView, and they show or hide the avatar views. The subclass's holdView must
 * fill every AbsHolder field first, since these methods use the fields without null checks.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.UserDetailActivity;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.utils.DateUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public abstract class ChatUI implements IChatUI {
	Resources mResources;
	Context mContext;
	/**
	 * A single animation instance, so every row this renderer draws with a loading status spins
	 * with the same object.
	 */
	Animation mImgRotate = null;

	private LayoutInflater mInflater;

	public ChatUI(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		mImgRotate = AnimationUtils.loadAnimation(context, R.anim.rotate_img);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onItemClick(MessageBean msg) {

	}

	/**
	 * Looks up the member by the local part of jid and falls back to a default drawable when the
	 * map has no entry. Both listeners are set again on every bind, so a recycled row never keeps
	 * the previous message's jid.
	 */
	private void updateAvatar(ImageView avatarView,
			final Map<String, GroupMemberVO> maps, final String jid) {

		String from = MyXMPPStringUtils.parseLocalpart(jid);
		GroupMemberVO staffVO = maps.get(from);
		if (staffVO == null)
			avatarView.setImageResource(R.drawable.men);
		else
			ImageLoader.getInstance().displayImage(
					NonTextUtils.requestFileUri(staffVO.getPhoto()), avatarView);
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String destPart = MyXMPPStringUtils.completeJidFrom(jid,
						AppConfig.getServiceName());
				UserDetailActivity.launch(mContext, destPart, true);
			}
		});

		avatarView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The long press is forwarded only when the hosting context implements
				// OnAvatarLongClick. It returns true either way, so the press is consumed and no
				// click follows it.
				if (mContext instanceof OnAvatarLongClick) {
					((OnAvatarLongClick) mContext).onLongClick(jid);
				}
				return true;
			}
		});
	}

	/**
	 * Sets visibility in both branches because row views are recycled and may carry the last row's
	 * state.
	 */
	private void updateTimeView(TextView timeView, MessageBean message) {
		if (message.needTimeShow()) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(DateUtils.getFriendlyFormatTimeByDate(mContext,
					message.getTimestamp()));
		} else {
			timeView.setVisibility(View.GONE);
		}
	}

	/**
	 * For msgType 2, the name comes from maps keyed by sender id, with the raw sender id shown on
	 * a miss, and the avatar is the sender's. Other types hide the name and show the participant's
	 * avatar.
	 */
	void updateBaseRecv(AbsHolder holder, MessageBean baseMessage,
			Map<String, GroupMemberVO> maps) {
		updateTimeView(holder.timeView, baseMessage);

		holder.myselfView.setVisibility(View.GONE);
		holder.otherView.setVisibility(View.VISIBLE);

		int msgType = baseMessage.getMsgType();
		// 群聊消息显示发送者名称
		if (2 == msgType) {
			holder.otherNameView.setVisibility(View.VISIBLE);
			GroupMemberVO staff = maps.get(baseMessage.getSenderId());
			if (staff == null) {
				holder.otherNameView.setText(baseMessage.getSenderId());
			} else {
				holder.otherNameView.setText(staff.getShowName());
			}
			updateAvatar(holder.otherView, maps, baseMessage.getSenderId());
		} else {
			holder.otherNameView.setVisibility(View.GONE);
			updateAvatar(holder.otherView, maps,
					baseMessage.getParticipantId());
		}

		// Stops any spin before hiding, so a recycled row that showed a loading icon does not keep
		// animating.
		holder.statusView.clearAnimation();
		holder.statusView.setVisibility(View.GONE);
	}

	/**
	 * Always shows the current user's avatar. The status icon follows the switch below.
	 */
	void updateBaseSend(AbsHolder holder, MessageBean baseMessage,
			Map<String, GroupMemberVO> maps) {
		updateTimeView(holder.timeView, baseMessage);

		updateAvatar(holder.myselfView, maps, UserConfig.getUserName());
		holder.myselfView.setVisibility(View.VISIBLE);
		holder.otherView.setVisibility(View.GONE);
		holder.otherNameView.setVisibility(View.GONE);

		// Status 2 shows a spinning loading icon, 4 and 5 show a still error icon, and 3 hides the
		// icon. Any other value leaves the icon as the recycled view last had it.
		switch (baseMessage.getStatus()) {
		case 2:
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.startAnimation(mImgRotate);
			holder.statusView.setImageResource(R.drawable.msg_loading);
			break;

		case 4:
		case 5:
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.clearAnimation();
			holder.statusView.setImageResource(R.drawable.msg_error);
			break;

		case 3:
			holder.statusView.clearAnimation();
			holder.statusView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Implemented by the hosting context to receive the jid of a long-pressed avatar.
	 */
	public static interface OnAvatarLongClick {
		public void onLongClick(String jid);
	}

	@Override
	public View buildView() {
		// Inflates with no parent, so the layout's root layout params are not applied here.
		return mInflater.inflate(getLayoutResouceId(), null);
	}

	/**
	 * Filled by each subclass's holdView, then read by updateBaseRecv and updateBaseSend.
	 */
	protected static class AbsHolder {
		TextView timeView;

		ImageView myselfView;
		ImageView otherView;

		TextView otherNameView;
		ImageView statusView;
	}

	protected abstract int getLayoutResouceId();
}
