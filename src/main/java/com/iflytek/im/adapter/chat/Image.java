/*
 * Renders image chat rows. holdView looks up the row's avatar, name, time, status and image views
 * once, and stores them in a ViewHolder set as the view's tag. renderView then fills that holder
 * for one MessageBean. Received messages get the other-side bubble and load the picture from a URI
 * built from the message content. Sent messages go through updateBaseSend, which prefers a local
 * path kept in the description. Tapping the bubble of either kind opens ImageBrowserActivity for
 * that message.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ImageBrowserActivity;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.utils.ImageLoadOptions;
import com.iflytek.im.vo.GroupMemberVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class Image extends ChatUI {
    /**
     * Display options are fetched once in the constructor and reused for every image this row type
     * loads.
     */
    private DisplayImageOptions mDisplayOptions = null;

    public Image(Context context) {
        super(context);
        mDisplayOptions = ImageLoadOptions.getOptions();
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.item_img;
    }

    @Override
    public Object holdView(View view) {
        // Lookups run once per inflated row; keeping the holder as the view's tag lets recycled
        // rows skip findViewById.
        ViewHolder holder = new ViewHolder();
        holder.myselfView = (ImageView) view.findViewById(R.id.chat_txt_me_avatar);
        holder.otherView = (ImageView) view.findViewById(R.id.chat_txt_other_avatar);
        holder.threadView = (ImageView) view.findViewById(R.id.chat_txt_content);
        holder.threadContainer = view.findViewById(R.id.chat_txt_container);
        holder.otherNameView = (TextView) view.findViewById(R.id.chat_name_content);
        holder.timeView = (TextView) view.findViewById(R.id.chat_txt_time);
        holder.statusView = (ImageView) view.findViewById(R.id.chat_txt_error);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void renderView(int position, Object tag, final MessageBean bean, Map<String, GroupMemberVO> participantMap) {
        final ViewHolder holder = (ViewHolder) tag;
        final int opCode = bean.getStatus();
        // Received and sent rows differ only in bubble background and image source, and the sent
        // branch lives entirely in updateBaseSend.
        if (MessageConstant.isMessageRecv(opCode)) {
            updateBaseRecv(holder, bean, participantMap);

            holder.threadContainer.setBackgroundResource(R.drawable.chat_other);
            // A new listener is set on every render because a recycled row would otherwise still
            // open the message bound to it earlier.
            holder.threadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageBrowserActivity.launch(mContext, bean.getParticipantId(), bean.getMsgId(), bean.getMsgType());
                }
            });
            ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(bean.getContent()), holder.threadView, mDisplayOptions);
        } else {
            updateBaseSend(holder, bean, participantMap);
        }
    }

    @Override
    void updateBaseSend(AbsHolder holder2, final MessageBean bean, Map<String, GroupMemberVO> participantMap) {
        // The base class fills the shared parts first; the image parts are applied only when the
        // holder is this class's ViewHolder.
        super.updateBaseSend(holder2, bean, participantMap);

        if(holder2 instanceof ViewHolder){
            ViewHolder holder = (ViewHolder) holder2;
            holder.threadContainer.setBackgroundResource(R.drawable.chat_me);
            holder.threadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageBrowserActivity.launch(mContext, bean.getParticipantId(), bean.getMsgId(), bean.getMsgType());
                }
            });

            // A non-empty description holds a local file path, so the sender sees its own copy;
            // otherwise the image loads from the content URI, as a received one does.
            String local = bean.getDescription();
            if(!TextUtils.isEmpty(local)){
                ImageLoader.getInstance().displayImage(NonTextUtils.requestLocalUri(local), holder.threadView, mDisplayOptions);
            }else{
                ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(bean.getContent()), holder.threadView, mDisplayOptions);
            }
        }
    }

    private static class ViewHolder extends AbsHolder{
        ImageView threadView;
        View threadContainer;
    }
}
