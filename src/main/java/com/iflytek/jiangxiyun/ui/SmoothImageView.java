/*
 * Animates an image between a thumbnail rectangle and the full view. setOriginalInfo must be given
 * the thumbnail's screen bounds before transformIn runs. Each transform drives a ValueAnimator
 * between two fractions; every frame stores the value in mFraction and invalidates. onDraw then
 * interpolates a clip rectangle and a scale from that fraction. When no transform is active,
 * onDraw leaves drawing to ImageView, and the listener hears the mode once an animation ends.
 */
package com.iflytek.jiangxiyun.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片预览用的 ImageView: 从网格中缩略图的位置和大小平滑放大到全屏(transformIn),
 * 退出时再缩回原位置(transformOut)
 */
public class SmoothImageView extends ImageView {

    /** 放大完成 */
    public static final int STATE_TRANSFORM_IN = 1;
    /** 缩回完成 */
    public static final int STATE_TRANSFORM_OUT = 2;

    /**
     * Animation length in milliseconds, as ValueAnimator.setDuration expects.
     */
    private static final long DURATION = 300;

    /**
     * These are screen coordinates; onDraw subtracts this view's own screen position to get the
     * start rectangle in view-local coordinates.
     */
    private int mOriginalWidth, mOriginalHeight, mOriginalLocationX, mOriginalLocationY;
    /** 0 表示在缩略图位置, 1 表示全屏 */
    private float mFraction = 1f;
    /**
     * While false, onDraw hands off to ImageView. It becomes true when a transform starts and
     * false after transformIn ends. It stays true after transformOut ends, so the image keeps
     * being drawn at the thumbnail spot.
     */
    private boolean mTransforming = false;
    private TransformListener mTransformListener;
    private final Matrix mMatrix = new Matrix();
    private final int[] mLocation = new int[2];
    private ValueAnimator mAnimator;

    public interface TransformListener {
        /** @param mode 1 放大完成, 2 缩回完成 */
        void onTransformComplete(int mode);
    }

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 缩略图在屏幕上的宽高和左上角坐标 */
    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        mOriginalWidth = width;
        mOriginalHeight = height;
        mOriginalLocationX = locationX;
        mOriginalLocationY = locationY;
    }

    public void setOnTransformListener(TransformListener listener) {
        mTransformListener = listener;
    }

    public void transformIn() {
        transform(0f, 1f, STATE_TRANSFORM_IN);
    }

    public void transformOut() {
        // Starting from the current mFraction rather than 1 lets an exit during an unfinished
        // zoom-in shrink back from where it is, without a jump.
        transform(mFraction, 0f, STATE_TRANSFORM_OUT);
    }

    private void transform(float from, float to, final int mode) {
        if (mAnimator != null) {
            // Listeners are removed before cancel because cancel fires onAnimationEnd. Otherwise
            // that callback would report the old mode and reset mTransforming for the animation
            // being replaced.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mTransforming = true;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        mAnimator = animator;
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTransforming = mode == STATE_TRANSFORM_OUT;
                if (mTransformListener != null) {
                    mTransformListener.onTransformComplete(mode);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int vw = getWidth(), vh = getHeight();
        if (!mTransforming || drawable == null || vw == 0 || vh == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        getLocationOnScreen(mLocation);
        // 起点: 缩略图所在区域, 图片按 centerCrop 铺满
        float startLeft = mOriginalLocationX - mLocation[0];
        float startTop = mOriginalLocationY - mLocation[1];
        // The larger ratio covers the thumbnail, centerCrop-style. A 400x200 image in a 100x100
        // thumbnail gives max(0.25, 0.5) = 0.5, so the image is 200x100 and the clip cuts off its
        // sides.
        float startScale = Math.max(mOriginalWidth / dw, mOriginalHeight / dh);
        // 终点: 整个视图, 图片按 fitCenter 显示
        float endScale = Math.min(vw / dw, vh / dh);
        float f = mFraction;
        float clipLeft = startLeft * (1 - f);
        float clipTop = startTop * (1 - f);
        float clipWidth = mOriginalWidth + (vw - mOriginalWidth) * f;
        float clipHeight = mOriginalHeight + (vh - mOriginalHeight) * f;
        // Linear blend: with the numbers above at f = 0.5, scale = 0.5 + (2.7 - 0.5) * 0.5 = 1.6.
        // The clip rectangle is likewise halfway between thumbnail and view, and the translation
        // below centres the image inside it.
        float scale = startScale + (endScale - startScale) * f;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(clipLeft + (clipWidth - dw * scale) / 2, clipTop + (clipHeight - dh * scale) / 2);
        int save = canvas.save();
        canvas.clipRect(clipLeft, clipTop, clipLeft + clipWidth, clipTop + clipHeight);
        canvas.concat(mMatrix);
        Rect bounds = drawable.copyBounds();
        // Bounds are set to the intrinsic size because the matrix maps intrinsic pixels. They are
        // restored afterward so ImageView's own layout of the drawable is left as it was.
        drawable.setBounds(0, 0, (int) dw, (int) dh);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        canvas.restoreToCount(save);
    }
}
