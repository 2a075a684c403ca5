/*
 * A chat row that shows the message content as plain text in the text row layout. holdView keeps
 * the avatar, name, time, status, bubble and text views in a ViewHolder set as the view's tag.
 * renderView fills the shared parts through updateBaseRecv or updateBaseSend, then sets the
 * matching bubble background and the content.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.Map;

/**
 * 不认识的消息类型：按原文显示在气泡里。
 */
public class Simple extends ChatUI {

    public Simple(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.item_txt;
    }

    @Override
    public Object holdView(View view) {
        ViewHolder holder = new ViewHolder();
        holder.myselfView = (ImageView) view.findViewById(R.id.chat_txt_me_avatar);
        holder.otherView = (ImageView) view.findViewById(R.id.chat_txt_other_avatar);
        holder.threadView = (TextView) view.findViewById(R.id.chat_txt_content);
        holder.threadContainer = view.findViewById(R.id.chat_txt_container);
        holder.otherNameView = (TextView) view.findViewById(R.id.chat_name_content);
        holder.timeView = (TextView) view.findViewById(R.id.chat_txt_time);
        holder.statusView = (ImageView) view.findViewById(R.id.chat_txt_error);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void renderView(int pos, Object tag, MessageBean msg, Map<String, GroupMemberVO> maps) {
        ViewHolder holder = (ViewHolder) tag;
        // The status decides the side: received messages get the other party's bubble, and every
        // other status is drawn as sent.
        if (MessageConstant.isMessageRecv(msg.getStatus())) {
            updateBaseRecv(holder, msg, maps);
            holder.threadContainer.setBackgroundResource(R.drawable.chat_other);
        } else {
            updateBaseSend(holder, msg, maps);
            holder.threadContainer.setBackgroundResource(R.drawable.chat_me);
        }
        // The content is shown as it is, without any parsing by type.
        holder.threadView.setText(msg.getContent());
    }

    /**
     * Extends AbsHolder so the base update methods can fill the avatar, name, time and status
     * fields that holdView sets.
     */
    private static class ViewHolder extends AbsHolder {
        TextView threadView;
        View threadContainer;
    }
}
