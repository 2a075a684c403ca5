/*
 * A ViewPager subclass with no added behavior; its two constructors cover creation from code and
 * from XML attributes.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片预览的 ViewPager, 在代码中创建
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
