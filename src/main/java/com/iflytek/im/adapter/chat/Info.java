/*
 * A chat row type for notices. holdView keeps the single content TextView as the row tag, and
 * renderView puts the message content into it. The position and member map are not used.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.Map;

/**
 * 提示信息（例如群成员变动、已添加好友），居中显示，没有头像和气泡。
 */
public class Info extends ChatUI {

    public Info(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.item_info;
    }

    @Override
    public Object holdView(View v) {
        TextView contentView = (TextView) v.findViewById(R.id.chat_info_content);
        // The TextView itself serves as the holder, so renderView casts the holder straight to
        // TextView.
        v.setTag(contentView);
        return contentView;
    }

    @Override
    public void renderView(int pos, Object holder, MessageBean msg, Map<String, GroupMemberVO> maps) {
        ((TextView) holder).setText(msg.getContent());
    }
}
