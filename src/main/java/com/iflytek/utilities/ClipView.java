/*
 * Draws the crop overlay for avatar clipping: it dims everything outside a centred square and
 * outlines the square in white. The square comes from getClipRect, which ClipImageView also calls
 * when cutting, so both agree on the frame. Nothing is drawn until setStart receives a positive
 * value.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪头像时盖在图片上的取景框: 框外半透明变暗, 框是居中的正方形
 */
public class ClipView extends View {

    private final Paint shadowPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int start;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border width is 2 dp converted to pixels for the current screen density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param start 大于 0 时开始画取景框
     */
    public void setStart(int start) {
        this.start = start;
        invalidate();
    }

    /**
     * 大小为 width x height 的视图里取景框的位置(ClipImageView 按同一位置裁剪)
     */
    static Rect getClipRect(int width, int height) {
        // The square side is 4/5 of the shorter edge, using integer math. For example, a 720x1280
        // view gives side 576, left 72 and top 352.
        int side = Math.min(width, height) * 4 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (start <= 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        Rect r = getClipRect(w, h);
        // Four non-overlapping rectangles are drawn so the dimming is even: the top and bottom
        // bands span the full width, and the left and right bands cover only the frame's height.
        canvas.drawRect(0, 0, w, r.top, shadowPaint);
        canvas.drawRect(0, r.bottom, w, h, shadowPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, shadowPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, shadowPaint);
        canvas.drawRect(r, borderPaint);
    }
}
