/*
 * Advances a ViewPager one page every 3 seconds and wraps back to the first page. A
 * java.util.Timer runs ChangePositionTask on its own thread, and the task hands the next index to
 * a Handler, which calls setCurrentItem. autoScroll starts the cycle and stopTimer cancels it;
 * stopTimer has to be called before autoScroll runs again, or a second timer would be created
 * alongside the first.
 */
package com.iflytek.jiangxiyun.ui.autopager;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerRollHelper {
    private ViewPager mViewPager = null;
    private PagerAdapter mPagerAdapter = null;

    /**
     * Last valid index, taken from the adapter count each time autoScroll runs.
     */
    private int maxPosition;
    /**
     * Page index the timer moves to next. autoScroll resets it to 0, whatever page is currently
     * shown.
     */
    private int newPosition;

    private static final int CHANGE_ADS = 0;
    private boolean isAutoScroll = true;

    private Timer mTimer = null;
    private ChangePositionTask changePositionTask = null;

    public ViewPagerRollHelper(ViewPager viewPager, PagerAdapter adapter) {
        mViewPager = viewPager;
        mPagerAdapter = adapter;
    }

    /**
     * 自动轮播
     */
    public void autoScroll() {
        newPosition = 0;
        maxPosition = mPagerAdapter.getCount() - 1;
        // With zero or one page, maxPosition is at most 0, so no timer starts.
        if (isAutoScroll && maxPosition > 0) {
            mTimer = new Timer();
            changePositionTask = new ChangePositionTask();
            // The first move happens 3000 ms after start, then every 3000 ms.
            mTimer.schedule(changePositionTask, 3000, 3000);
        }
    }

    /**
     * 是否自动滚动
     *
     * @param isAutoScroll
     */
    public void setAutoScroll(boolean isAutoScroll) {
        this.isAutoScroll = isAutoScroll;
    }

    /**
     * 切换的任务
     *
     */
    class ChangePositionTask extends TimerTask {
        @Override
        public void run() {
            // With 3 pages (maxPosition 2), the sequence is 0 to 1, 1 to 2, then 2 back to 0.
            if (newPosition >= 0 && newPosition < maxPosition) {
                newPosition++;
            } else if (newPosition == maxPosition) {
                newPosition = 0;
            }

            // The task runs on the Timer thread, so the index is passed to the Handler rather than
            // given to the pager directly.
            Message message = handler.obtainMessage();
            message.what = CHANGE_ADS;
            message.obj = newPosition;
            handler.sendMessage(message);
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the helper,
     * and setCurrentItem runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_ADS:
                    newPosition = (Integer) msg.obj;
                    mViewPager.setCurrentItem(newPosition);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 停止定时器
     */
    public void stopTimer() {
        // Both the Timer and its task are cancelled and set to null, so calling this more than
        // once does nothing extra.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (changePositionTask != null) {
            changePositionTask.cancel();
            changePositionTask = null;
        }
    }
}
