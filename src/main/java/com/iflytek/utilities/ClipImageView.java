/*
 * An image view whose whole transform lives in one Matrix that gestures keep modifying. After each
 * new bitmap, placeImage fits the image once, as soon as layout gives the view a size.
 * Single-finger drags translate the matrix, and pinches scale it around the gesture focus. clip()
 * renders the view and cuts out the rectangle from ClipView.getClipRect, the same formula ClipView
 * uses to shade, so the crop matches the frame when both views have the same size.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、可双指缩放的图片, clip() 取出 ClipView 取景框里的部分
 */
public class ClipImageView extends ImageView {

    /**
     * Every drag and pinch posts onto this matrix, so changes accumulate until placeImage resets
     * it.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * False until the initial fit has run; setImageBitmap clears it so each new bitmap is fitted
     * again.
     */
    private boolean placed;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        placed = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fitting waits for layout because width and height are zero before it; placeImage also
        // returns early, leaving placed false, until a usable size and drawable exist.
        if (!placed) {
            placeImage();
        }
    }

    /** 图片缩放到正好盖住取景框, 并居中 */
    private void placeImage() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        Rect frame = ClipView.getClipRect(w, h);
        // Taking the larger ratio makes the image cover the frame. Example: a 1000x1500 view gives
        // an 800x800 frame; a 400x200 image gives ratios 2.0 and 4.0, so scale 4 yields 1600x800.
        float scale = Math.max((float) frame.width() / d.getIntrinsicWidth(),
                (float) frame.height() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        // This centres the scaled image in the view. Continuing the example: (1000-1600)/2 = -300
        // and (1500-800)/2 = 350, so the image spans y 350..1150, exactly the frame's top and
        // bottom.
        matrix.postTranslate((w - d.getIntrinsicWidth() * scale) / 2, (h - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
        placed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are skipped while a pinch is in progress, but lastX and lastY are still
                // updated so the next drag starts from the current point without a jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一指后以剩下的手指为起点继续拖动
                int remain = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remain);
                lastY = event.getY(remain);
                break;
            default:
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    /**
     * @return 取景框里的图片
     */
    public Bitmap clip() {
        // The view must already be laid out with a non-zero size; createBitmap throws
        // IllegalArgumentException for zero dimensions.
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        Rect frame = ClipView.getClipRect(getWidth(), getHeight());
        Bitmap clipped = Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
        // createBitmap can return the source itself, so the full bitmap is recycled only when a
        // separate one came back.
        if (clipped != whole) {
            whole.recycle();
        }
        return clipped;
    }
}
