/*
 * Renders text chat rows, including resource messages that EduUtils recognises. holdView caches
 * the row's views in a ViewHolder tag. renderView applies the inherited received or sent setup and
 * lets some failed sends be resent by tapping the status icon. It then sets the bubble text after
 * replacing names through the participant map and turning emo codes into spans. Resource messages
 * also show an extra icon and pass their parsed id to the hosting Context when it implements
 * OnMessageClick.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.utils.EduUtils;
import com.iflytek.im.utils.EmoUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.Map;

public class Text extends ChatUI {

    public Text(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.item_txt;
    }

    @Override
    public Object holdView(View view) {
        // Unlike Image, this holder also caches the resource icon, which renderView shows or hides
        // on every bind.
        ViewHolder holder = new ViewHolder();
        holder.myselfView = (ImageView) view.findViewById(R.id.chat_txt_me_avatar);
        holder.otherView = (ImageView) view.findViewById(R.id.chat_txt_other_avatar);
        holder.threadView = (TextView) view.findViewById(R.id.chat_txt_content);
        holder.threadContainer = view.findViewById(R.id.chat_txt_container);
        holder.otherNameView = (TextView) view.findViewById(R.id.chat_name_content);
        holder.timeView = (TextView) view.findViewById(R.id.chat_txt_time);
        holder.statusView = (ImageView) view.findViewById(R.id.chat_txt_error);
        holder.imgResource = (ImageView) view.findViewById(R.id.chat_img_resource);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void renderView(int position, Object tag, final MessageBean bean, Map<String, GroupMemberVO> participantMap) {
        final ViewHolder holder = (ViewHolder) tag;
        final int opCode = bean.getStatus();
        // Received rows only need the other-side bubble here; the sent branch sets its background
        // in updateBaseSend.
        if (MessageConstant.isMessageRecv(opCode)) {
            updateBaseRecv(holder, bean, participantMap);
            holder.threadContainer.setBackgroundResource(R.drawable.chat_other);
        } else {
            updateBaseSend(holder, bean, participantMap);

            // failed sends can be retried by tapping the status icon
            if (opCode == 4 || opCode == 5) {
                // The status icon switches to a rotating loading image before the resend starts,
                // so the tap shows feedback at once.
                holder.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.statusView.startAnimation(mImgRotate);
                        holder.statusView.setImageResource(R.drawable.msg_loading);
                        // The bean is passed through repairSendTxt first and then handed to
                        // sendMessage for the resend.
                        MessageBean.repairSendTxt(bean);
                        IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance()).sendMessage(bean);
                    }
                });
            }
        }

        // Both branches set the text, the icon visibility and the container's click listener, so a
        // recycled row never keeps the other kind's icon or handler.
        if(EduUtils.isResourceMessage(bean)){
            holder.imgResource.setVisibility(View.VISIBLE);
            // For resource messages the shown text is the parsed title rather than the raw
            // content, reloaded with the view's current text size.
            CharSequence reloadText = EmoUtils.reloadName(
                    EduUtils.parseResourceTitle(bean),
                    participantMap,
                    holder.threadView.getTextSize());
            holder.threadView.setText(EmoUtils.parseEmoSpans(mContext, reloadText, 24), TextView.BufferType.SPANNABLE);
            holder.threadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does something only when the hosting Context implements
                    // OnMessageClick; otherwise it is ignored.
                    if(mContext instanceof OnMessageClick){
                        ((OnMessageClick)mContext).onClick(EduUtils.parseResourceId(bean));
                    }
                }
            });
        }else{
            holder.imgResource.setVisibility(View.GONE);
            // 重载昵称以及解析emo, 使emo表情符号在TextView中显示
            CharSequence reloadText = EmoUtils.reloadName(bean.getContent(), participantMap,
                    holder.threadView.getTextSize());
            holder.threadView.setText(EmoUtils.parseEmoSpans(mContext, reloadText, 24), TextView.BufferType.SPANNABLE);
            // Clears a resource click handler that a recycled row may still carry.
            holder.threadContainer.setOnClickListener(null);
        }
    }

    @Override
    void updateBaseSend(AbsHolder holder2, MessageBean bean, Map<String, GroupMemberVO> participantMap) {
        super.updateBaseSend(holder2, bean, participantMap);
        // Only this class's holder gets the sent-side bubble background.
        if(holder2 instanceof ViewHolder){
            ViewHolder holder = (ViewHolder) holder2;
            holder.threadContainer.setBackgroundResource(R.drawable.chat_me);
        }
    }

    private static class ViewHolder extends AbsHolder{
        TextView threadView;
        View threadContainer;
        ImageView imgResource;
    }

    /**
     * Implemented by the hosting Context to receive the id parsed from a resource message when its
     * bubble is tapped.
     */
    public interface OnMessageClick{
        void onClick(String id);
    }
}
