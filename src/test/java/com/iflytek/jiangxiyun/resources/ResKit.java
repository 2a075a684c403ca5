package com.iflytek.jiangxiyun.resources;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.views.HomepageView2;

import org.robolectric.shadows.ShadowToast;

import stubs.host.Phone;
import stubs.server.EduCloudServer;
import stubs.server.ResourceApi;

/** Test helper for the resource centre: a catalogue with resources, and reading what a screen shows. */
class ResKit {

    /** How long a step may take, in ms of real time (a busy machine is slow). */
    static final long WAIT = 30000;

    static ResourceApi seed(EduCloudServer server) throws Exception {
        server.addUser("1234567", "pw", "学生", "张三");
        server.addUser("7654321", "pw", "老师", "李老师");
        ResourceApi api = ResourceApi.of(server);
        api.phase("01", "小学");
        api.phase("02", "初中");
        api.grade("0201", "七年级", "02");
        api.subject("0101", "语文", "01");
        api.subject("0202", "数学", "02");
        api.book("b7", "七年级上册", "02", "0202", "0201");
        ResourceApi.Resource res = api.add("m1", "一次函数课件", "ppt", "初中数学一次函数", "PPT-CONTENT".getBytes("UTF-8"));
        res.phase = "02";
        res.grade = "0201";
        res.subject = "0202";
        res.book = "b7";
        for (int i = 1; i <= 10; i++) {
            api.add("p" + i, "古诗朗读" + i, "mp3", "小学语文朗读", new byte[100]).phase = "01";
        }
        return api;
    }

    /** Opens the resources tab of the home screen. */
    static HomepageView2 openTab(Phone phone, final HomepageView2 home) {
        home.findViewById(R.id.homepage_tab_resources).performClick();
        phone.runUntil(() -> home.findViewById(R.id.fr_lv_resourceList) != null, ResKit.WAIT);
        return home;
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The texts of the shown text views under the view, joined by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView());
    }

    /** The list scrolled to its end, then a finger drawn up it, as a user pulls a list up to load more. */
    static void pullUp(PullToRefreshBase<?> view) {
        View inner = view.getRefreshableView();
        if (inner instanceof ScrollView) {
            inner.scrollTo(0, ((ScrollView) inner).getChildAt(0).getHeight());
        } else {
            ((ListView) inner).setSelection(((ListView) inner).getCount() - 1);
        }
        drag(view, 600, 0);
    }

    /** A finger drawn down a list that shows its top, as a user pulls it down to reload. */
    static void pullDown(PullToRefreshBase<?> view) {
        drag(view, 0, 600);
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
    }
}
