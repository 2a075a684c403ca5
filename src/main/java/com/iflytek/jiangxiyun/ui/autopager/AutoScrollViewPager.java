/*
 * Image carousel: a FrameLayout holding a ViewPager with one ImageView per NewsModel, plus an
 * optional row of dots at the bottom. Callers must call setDataList first, which builds the pager
 * and dot container, and then updateView, which creates the pages and dots and starts a
 * ViewPagerRollHelper. The pager adapter shares mViewList with this class, so refilling that list
 * and notifying the adapter is enough to change the pages. Attaching to and detaching from the
 * window restarts and stops the helper's timer. Clicking a page passes its NewsModel to the
 * registered onItemClickListener.
 */
package com.iflytek.jiangxiyun.ui.autopager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.models.NewsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollViewPager extends FrameLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Set by setDataList; updateView reads its size and the image path and tag of each entry.
     */
    private List<NewsModel> mDataList;

    private FrameLayout.LayoutParams mViewPagerParams;
    private FrameLayout.LayoutParams mDotLayoutParams;
    private ViewPager.LayoutParams mImageParams;
    private LinearLayout.LayoutParams mDotParams;

    private ViewPager mViewPager;
    private List<View> mViewList;
    private MyPagerAdapter mPagerAdapter;
    private LinearLayout mDotLayout;

    /**
     * Both flags default to true and are read from the styleable in the constructor; the setters
     * only override them.
     */
    private boolean isAutoScroll;
    private boolean isShowDot;
    private ViewPagerRollHelper mRollHelper;

    /**
     * 是否可以自动滚动
     *
     * @param isAutoScroll
     */
    public void setIsAutoScroll(boolean isAutoScroll) {
        this.isAutoScroll = isAutoScroll;
    }

    /**
     * 是否显示dot小点
     *
     * @param isShowDot
     */
    public void setIsShowDot(boolean isShowDot) {
        this.isShowDot = isShowDot;
    }

    public AutoScrollViewPager(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoScrollViewPager(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
        TypedArray ta = mContext.obtainStyledAttributes(attributeSet, R.styleable.AutoScrollViewPager, defStyle, 0);
        // 第0项：是否自动滚动；第1项：是否显示dot小点
        isAutoScroll = ta.getBoolean(0, true);
        isShowDot = ta.getBoolean(1, true);
        // Returns the TypedArray to the framework once both values have been read.
        ta.recycle();
    }

    /**
     * Each call throws away the previous pager and dot row and builds new empty ones; no pages
     * exist until updateView is called.
     */
    public void setDataList(List<NewsModel> dataList) {
        mDataList = dataList;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Clears earlier children so repeated calls do not stack several pagers.
        removeAllViews();
        mViewList = new ArrayList<>();
        mImageParams = new ViewPager.LayoutParams();
        mImageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mImageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Dots are 10 by 10 pixels with 5 pixels on each side, so each takes 20 pixels of width in
        // the row.
        mDotParams = new LinearLayout.LayoutParams(10, 10);
        mDotParams.setMargins(5, 0, 5, 0);

        mViewPagerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The adapter keeps this exact list object; updateView clears and refills it instead of
        // replacing it, so the adapter sees the change.
        mPagerAdapter = new MyPagerAdapter(mViewList);
        mViewPager = new ViewPager(mContext);
        mViewPager.setLayoutParams(mViewPagerParams);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new MyPagerOnScrollChangeListener());

        addView(mViewPager);

        if (isShowDot) {
            // A 20 pixel high strip, pinned to the bottom centre over the pager.
            mDotLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 20);
            mDotLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mDotLayout = new LinearLayout(mContext);
            mDotLayout.setLayoutParams(mDotLayoutParams);
            mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
            mDotLayout.setGravity(Gravity.CENTER);
            addView(mDotLayout);
        }
    }

    /**
     * 刷新数据
     */
    public void updateView(int position) {
        if (mDotLayout != null) {
            mDotLayout.removeAllViews();
        }
        if (mViewList != null) {
            int count = mDataList.size();
            mViewList.clear();
            for (int i = 0; i < count; i++) {
                String image = mDataList.get(i).getNewsImagePath(); //获得图片的地址
                ImageView imgIv = new ImageView(mContext);
                imgIv.setLayoutParams(mImageParams);
                mViewList.add(imgIv);
                // The tag carries the model to onClick, which casts it back to NewsModel.
                imgIv.setTag(mDataList.get(i));
                imgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgIv.setOnClickListener(this);

                ImageLoader.getInstance().displayImage(image, imgIv, EduApplication.getOptionsForFail());

                if (isShowDot) {
                    ImageView dotIv = new ImageView(mContext);
                    dotIv.setImageResource(R.drawable.auto_viewpager_dot_select);
                    dotIv.setLayoutParams(mDotParams);
                    // Only the first dot starts selected; onPageSelected moves the selection when
                    // the page changes.
                    if (i == 0) {
                        dotIv.setSelected(true);
                    }
                    mDotLayout.addView(dotIv); //将新增的dotIv添加到mDotLayout中
                }
            }

            // Because getItemPosition returns POSITION_NONE, this makes the pager drop every old
            // page and rebuild it from the refilled list.
            mPagerAdapter.notifyDataSetChanged();
            setCurrentItem(position);

            // Stops the previous helper's timer so two timers never advance the same pager.
            if (mRollHelper != null) {
                mRollHelper.stopTimer();
            }

            // A new helper reads the adapter count when autoScroll runs, so it has to start after
            // the list is filled.
            mRollHelper = new ViewPagerRollHelper(mViewPager, mPagerAdapter);
            mRollHelper.setAutoScroll(isAutoScroll);
            mRollHelper.autoScroll();
        }
    }

    /**
     * 设置当前item
     *
     * @param position
     */
    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * 获得当前位置
     *
     * @return
     */
    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stopping before restarting keeps a single timer; autoScroll also resets the helper's
        // position counter to 0.
        if (mRollHelper != null) {
            mRollHelper.stopTimer();
            mRollHelper.autoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer while the view is off screen, so the pager is not driven while
        // detached.
        if (mRollHelper != null) {
            mRollHelper.stopTimer();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            onItemClickListener.setOnItemClickNews((NewsModel) view.getTag());
        }
    }

    private class MyPagerOnScrollChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Clears every dot and selects the one at the new page, so the dot index has to match the
         * page index.
         */
        @Override
        public void onPageSelected(int position) {
            if (isShowDot) {
                for (int i = 0; i < mDotLayout.getChildCount(); i++) {
                    mDotLayout.getChildAt(i).setSelected(false);
                }
                mDotLayout.getChildAt(position).setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 自定义适配器
     */
    private class MyPagerAdapter extends PagerAdapter {

        private List<View> viewList;

        public MyPagerAdapter(List<View> viewList) {
            super();
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is taken from object, not looked up by position in the current list.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view itself and returns it as the page key; isViewFromObject then
            // matches it by identity.
            View v = viewList.get(position);
            container.addView(v);
            return v;
        }
    }

    private onItemClickListener onItemClickListener;

    public void setOnItemClickListener(onItemClickListener oItemClickListener) {
        this.onItemClickListener = oItemClickListener;
    }

    /**
     * The single callback receives the NewsModel of the page that was clicked.
     */
    public interface onItemClickListener {
        void setOnItemClickNews(NewsModel News);
    }
}
