package com.iflytek.jiangxiyun.utilities.superEdit;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示动态内容的TextView：内容是HTML（@用户的链接、转发时的蓝色"//@用户"等）
 */
public class SpanTextView extends TextView {

    public SpanTextView(Context context) {
        super(context);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHtmlText(String html) {
        setText(Html.fromHtml(html == null ? "" : html));
    }
}
