/*
 * Reuses the grade list's binding for subjects: one text row per string and a check mark on the
 * row at the current index.
 */
package com.iflytek.jiangxiyun.adapter;

import android.content.Context;

import java.util.List;

/**
 * 学科列表，当前选中的一项带勾（与年级列表同一种行）
 */
public class SubjectAdapter extends GradeAdapter {

    public SubjectAdapter(Context context, List<String> list, int current) {
        super(context, list, current);
    }
}
