package com.iflytek.im.customView;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.iflytek.im.utils.EmoUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天输入框：文字里的表情（[smile] 等）显示为图片，@成员（"@账号 "）显示为 "@名字 "；
 * getText() 仍是原文，发出去的就是原文。
 */
public class EmoEditText extends EditText {

    private static final int EMO_SIZE = 20;

    private Map<String, GroupMemberVO> mMembers = new HashMap<String, GroupMemberVO>();

    public EmoEditText(Context context) {
        this(context, null);
    }

    public EmoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(mSpanWatcher);
    }

    /** 群成员（按账号），用来把 @账号 显示成名字 */
    public void setGroupMember(Map<String, GroupMemberVO> members) {
        mMembers = members;
    }

    /** 在光标处的 '@' 后（没有就先补一个 '@'）插入 "账号 " */
    public void appendAt(String localpart) {
        Editable text = getText();
        int end = getSelectionEnd() < 0 ? text.length() : getSelectionEnd();
        String at = (end > 0 && text.charAt(end - 1) == EmoUtils.AT_START ? "" : String.valueOf(EmoUtils.AT_START))
                + localpart + EmoUtils.AT_END;
        text.insert(end, at);
    }

    private final TextWatcher mSpanWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 表情：把解析出的 ImageSpan 放到输入框的文字上
            for (ImageSpan old : s.getSpans(0, s.length(), ImageSpan.class)) {
                s.removeSpan(old);
            }
            CharSequence emo = EmoUtils.parseEmoSpans(getContext(), s.toString(), EMO_SIZE);
            if (emo instanceof Spanned) {
                Spanned spanned = (Spanned) emo;
                for (ImageSpan span : spanned.getSpans(0, spanned.length(), ImageSpan.class)) {
                    int start = spanned.getSpanStart(span);
                    int end = spanned.getSpanEnd(span);
                    if (s.getSpans(start, end, ImageSpan.class).length == 0) {
                        s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // @成员
            for (AtReplaceSpan old : s.getSpans(0, s.length(), AtReplaceSpan.class)) {
                s.removeSpan(old);
            }
            CharSequence at = EmoUtils.reloadName(s.toString(), mMembers, getTextSize());
            if (at instanceof Spanned) {
                Spanned spanned = (Spanned) at;
                for (AtReplaceSpan span : spanned.getSpans(0, spanned.length(), AtReplaceSpan.class)) {
                    int start = spanned.getSpanStart(span);
                    int end = spanned.getSpanEnd(span);
                    if (s.getSpans(start, end, AtReplaceSpan.class).length == 0) {
                        s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    };
}
