/*
 * Wraps a scrolling view in a vertical layout with a prompt above it and a prompt below it, and
 * turns pull gestures at either end into refresh requests. onInterceptTouchEvent watches each
 * gesture from its start point. Once movement passes the touch slop in an allowed direction, and
 * the subclass reports that its view is at that end, the container takes over the touch events.
 * onTouchEvent then updates the matching prompt while the finger moves. On release past a 48dp
 * threshold it calls startRefreshing, which shows the loading text and notifies a listener. Any
 * other ending just hides the prompts. The mRefreshing flag blocks new drags until the caller
 * signals the end of loading with onRefreshComplete.
 */
package com.iflytek.jiangxiyun.common.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;

/**
 * 下拉刷新 / 上拉加载更多的容器: 里面的可刷新视图(列表或 ScrollView)滚到顶部后继续下拉,
 * 或滚到底部后继续上拉, 超过一定距离松手即开始刷新并通知监听器; 调用方加载完后调用 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 允许的刷新方向 */
    public static enum Mode {
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 只能上拉加载 */
        PULL_FROM_END,
        /** 两个方向都可以 */
        BOTH;

        /** 旧名字, 同 PULL_FROM_START */
        public static Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

        /**
         * BOTH allows both directions, so it passes this check and the end check as well.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** 刷新时的回调(两个方向都调它) */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 分别回调下拉刷新与上拉加载 */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    /** 拉过这个距离(像素)后松手才刷新 */
    private final int mPullThreshold;

    /**
     * Only downward pulls are accepted until setMode changes this.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * The direction of the drag or refresh in progress. It decides which prompt is updated and
     * which listener callback is used.
     */
    private Mode mCurrentMode;
    /**
     * True from startRefreshing until onRefreshComplete. While it is set, checkStartDrag ignores
     * gestures and setRefreshing does nothing.
     */
    private boolean mRefreshing;
    private boolean mBeingDragged;
    /**
     * Y position of the gesture's ACTION_DOWN. All pull distances are measured from this point.
     */
    private float mInitialY;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48dp is converted to pixels for the current screen. At density 2.0, for example, the
        // threshold is 96 pixels.
        mPullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        mHeaderLayout = new LoadingLayout(context, context.getString(R.string.base_ptr_pull_down));
        mFooterLayout = new LoadingLayout(context, context.getString(R.string.base_ptr_pull_up));
        // This is called from the base constructor, before the subclass's own field initializers
        // run, so the implementation must not depend on subclass fields.
        mRefreshableView = createRefreshableView(context, attrs);
        // super.addView skips the override below, which would otherwise put the view inside
        // itself. Height 0 with weight 1 makes the view fill the space the prompts leave.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        // This must run after the refreshable view is added: the header goes in at index 0 above
        // it and the footer is appended below it.
        addLoadingLayouts(mHeaderLayout, mFooterLayout);
    }

    /** 创建里面的可刷新视图 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新视图是否已在顶部(可以开始下拉) */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新视图是否已在底部(可以开始上拉) */
    protected abstract boolean isReadyForPullEnd();

    /** 把头部和底部的提示加到界面上; 默认放在可刷新视图的上面和下面 */
    protected void addLoadingLayouts(View header, View footer) {
        super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * 布局文件里写在本视图里的子视图放进可刷新视图(如 ScrollView)里
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children declared inside this view in XML go into the refreshable view. That only works
        // when it is a ViewGroup, such as a ScrollView.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    /**
     * Only later gestures see the new mode. A drag or refresh already under way keeps its
     * direction.
     */
    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Both kinds of listener can be set, but startRefreshing only calls this one when no
     * OnRefreshListener is set.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * 由代码开始刷新(显示头部提示并通知监听器), 与手动下拉相同
     */
    public void setRefreshing() {
        if (!mRefreshing) {
            // The top is preferred: with BOTH or PULL_FROM_START the header shows, and only
            // PULL_FROM_END uses the footer.
            startRefreshing(mMode.permitsPullFromStart() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
        }
    }

    /** 加载结束: 收起提示, 可以再次刷新 */
    public void onRefreshComplete() {
        // Both prompts are hidden, whichever one was showing. Clearing the flag lets the next
        // gesture start a new pull.
        mRefreshing = false;
        mHeaderLayout.hide();
        mFooterLayout.hide();
    }

    private void startRefreshing(Mode mode) {
        // The flag is set before the listener runs, so a listener that calls setRefreshing again
        // has no effect.
        mRefreshing = true;
        mCurrentMode = mode;
        (mode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout).refreshing();
        // Only one listener kind is called: OnRefreshListener wins if both are set, and with
        // neither set only the prompt changes.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mode == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** 手指移动了 dy 后, 判断是否开始拉动 */
    private void checkStartDrag(float dy) {
        // Movements within the system touch slop stay with the child view, so taps and small
        // jitters are not taken as pulls.
        if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
            return;
        }
        // A positive dy means the finger has moved down. A pull only starts when the mode allows
        // it and the subclass reports its view is already at that edge, so normal scrolling keeps
        // working.
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mBeingDragged = true;
            mCurrentMode = Mode.PULL_FROM_START;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mBeingDragged = true;
            mCurrentMode = Mode.PULL_FROM_END;
        }
    }

    /**
     * Only checks whether to take over the gesture. Returning true sends the rest of it to
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                // Each new gesture starts undecided, so a leftover drag state cannot carry over.
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkStartDrag(ev.getY() - mInitialY);
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view
                // when no child consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (!mBeingDragged) {
                    checkStartDrag(dy);
                }
                if (mBeingDragged) {
                    LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
                    // The prompt changes to the release text once the distance reaches the
                    // threshold. For example, with a 96 px threshold, 60 px shows the pull text
                    // and 100 px shows the release text.
                    layout.pull(Math.abs(dy) >= mPullThreshold);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // A refresh starts only on ACTION_UP past the threshold. A cancel or a short
                    // pull falls back to onRefreshComplete, which hides the prompt.
                    boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(ev.getY() - mInitialY) >= mPullThreshold;
                    if (released) {
                        startRefreshing(mCurrentMode);
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            default:
                // Other actions, such as extra pointers, are not handled and are left for the
                // parent.
                return false;
        }
    }

    /**
     * 头部/底部的提示: 下拉(上拉)时的文字、松开刷新、正在加载
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private final ImageView mImage;
        private final TextView mLabel;
        private final TextView mSubLabel;
        private CharSequence mPullLabel;
        private CharSequence mRefreshingLabel;
        private CharSequence mReleaseLabel;

        LoadingLayout(Context context, CharSequence pullLabel) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            setPadding(pad, pad, pad, pad);
            mImage = new ImageView(context);
            // The image and sub-label stay GONE until setLoadingDrawable or setLastUpdatedLabel
            // supplies content, so an empty prompt shows only the main label.
            mImage.setVisibility(GONE);
            addView(mImage);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            mLabel = new TextView(context);
            mSubLabel = new TextView(context);
            mSubLabel.setVisibility(GONE);
            texts.addView(mLabel);
            texts.addView(mSubLabel);
            addView(texts);
            mPullLabel = pullLabel;
            mReleaseLabel = context.getString(R.string.base_ptr_release);
            mRefreshingLabel = context.getString(R.string.base_ptr_refreshing);
            // Starts hidden. pull or refreshing makes it visible, and hide removes it again.
            setVisibility(GONE);
        }

        /**
         * The text changes before the view is shown, so the prompt never appears with the previous
         * state's text.
         */
        void pull(boolean canRelease) {
            mLabel.setText(canRelease ? mReleaseLabel : mPullLabel);
            setVisibility(VISIBLE);
        }

        void refreshing() {
            mLabel.setText(mRefreshingLabel);
            setVisibility(VISIBLE);
        }

        void hide() {
            setVisibility(GONE);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        /**
         * A null drawable hides the image again, so the image slot takes up space only when there
         * is an image.
         */
        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mImage.setImageDrawable(drawable);
            mImage.setVisibility(drawable == null ? GONE : VISIBLE);
        }

        /**
         * A null label hides the second line completely instead of leaving an empty line.
         */
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubLabel.setText(label);
            mSubLabel.setVisibility(label == null ? GONE : VISIBLE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabel.setTypeface(tf);
            mSubLabel.setTypeface(tf);
        }
    }
}
