/*
 * Displays a list of chat messages and hands each row to an IChatUI handler that ChatRender picks
 * from the message's mime type. getView either builds and holds a new view through that handler or
 * reuses a recycled view's tag. It then has the handler render the message together with the group
 * member map. onDestroy and stopVoice forward to the renderer.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.im.adapter.chat.ChatRender;
import com.iflytek.im.adapter.chat.IChatUI;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.List;
import java.util.Map;

/**
 * 消息显示adapter
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * ListView expects getItemViewType to return values from 0 to 5 for this count;
     * getItemViewType returns the message mime type, or -1 when there is no item.
     */
    private static final int ITEM_COUNT = 6 ;
    private List<MessageBean> mBaseMessages = null;//显示消息的list
    private ChatRender mChatRender = null;
    private Map<String, GroupMemberVO> mMembersMap = null ;
    /**
     * The message list and member map are kept by reference, so the caller's later changes show up
     * after notifyDataSetChanged.
     */
    public MessageAdapter(Context context, List<MessageBean> msgs, Map<String, GroupMemberVO> members){
        mChatRender = new ChatRender(context);
        mBaseMessages = msgs;
        mMembersMap = members ;
    }

    public void onDestroy(){
        if (mChatRender != null){
            mChatRender.onDestroy();
        }
    }

    public void stopVoice(){
        if (mChatRender != null){
            mChatRender.stopVoice();
        }
    }

    @Override
    public int getCount() {
        return mBaseMessages == null ? 0 : mBaseMessages.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return mBaseMessages == null ? null : mBaseMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageBean baseMessage = getItem(position);
        Object holder = null ;
        //根据不同的消息类型使用不同的UI处理器显示消息内容，实现在ChatRender类中
        IChatUI chatUI = mChatRender.getProperHandler(getItemViewType(position));
        if (convertView == null) {
            convertView = chatUI.buildView();
            holder = chatUI.holdView(convertView);
        }else {
            // The reuse path relies on the holder having been stored as the view's tag when that
            // view was first built and held.
            holder = convertView.getTag();
        }
        chatUI.renderView(position, holder, baseMessage, mMembersMap);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        int mimeType = -1;
        MessageBean messageBean = getItem(position);
        if (messageBean != null){
            mimeType = messageBean.getMimeType();
        }
        return mimeType;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }
}
