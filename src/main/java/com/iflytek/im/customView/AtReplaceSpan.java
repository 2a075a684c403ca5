package com.iflytek.im.customView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * 把 "@1234567 " 显示成 "@名字 " 的 span：原文不变，只替换绘制的文字。
 */
public class AtReplaceSpan extends ReplacementSpan {

    private final String mText;
    private final float mTextSize;

    public AtReplaceSpan(String text, float textSize) {
        mText = text;
        mTextSize = textSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint p = new Paint(paint);
        p.setTextSize(mTextSize);
        if (fm != null) {
            p.getFontMetricsInt(fm);
        }
        return (int) Math.ceil(p.measureText(mText));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Paint p = new Paint(paint);
        p.setTextSize(mTextSize);
        canvas.drawText(mText, x, y, p);
    }
}
