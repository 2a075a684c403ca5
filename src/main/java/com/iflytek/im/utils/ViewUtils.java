/*
 * View helpers. They look up resource ids by reflection, convert dp to pixels, size compound
 * drawables, show and hide the soft keyboard, and read the screen width. They also delete
 * backwards from the cursor in an EditText, treating an emoji ImageSpan as one unit.
 */
package com.iflytek.im.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.jivesoftware.smack.UnicLog;

import java.lang.reflect.Field;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * 通过反射取资源 id，例如 ("com.iflytek.im.R$drawable", "thumb_smile")；找不到时返回 0。
     */
    public static int reflectGetResouceId(String className, String field) {
        try {
            Class<?> clazz = Class.forName(className);
            Field f = clazz.getField(field);
            // The field is static, so getInt takes a null instance. A missing class or field, or a
            // field that is not an int, is logged and returns 0.
            return f.getInt(null);
        } catch (Exception e) {
            UnicLog.e(TAG, e.getMessage(), e);
            return 0;
        }
    }

    public static int dipToPixel(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 10 dp gives
        // 15.5, truncated to 15, and 3 dp gives 4.5 + 0.5 = 5.
        return (int) (dip * density + 0.5f);
    }

    /**
     * 设置 TextView 四周的图片，按图片自身大小显示；传 null 表示该位置不显示。
     */
    public static void setCompoundDrawables(TextView view, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        Drawable[] drawables = {left, top, right, bottom};
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // setCompoundDrawables draws nothing for a drawable without bounds, so each one
                // gets its intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        }
        view.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * 收起当前页面的软键盘
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 收起某个输入框的软键盘（不管焦点在哪里）
     */
    public static void forceHideKeyBoard(Activity activity, EditText editor) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the editor's own window token, so this works even when focus is on another view.
        imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
    }

    /**
     * 为输入框弹出软键盘
     */
    public static void showKeyBoard(Context context, EditText editor) {
        // Focus comes first, because showSoftInput acts on the view that has input focus.
        editor.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 在输入框里删除光标前的一个字符；光标前是一个表情（ImageSpan）时删除整个表情。
     */
    public static void performEditorDEL(EditText editor) {
        Editable text = editor.getText();
        int end = editor.getSelectionEnd();
        // Nothing to delete when the cursor is at the start or there is no selection (-1).
        if (end <= 0) {
            return;
        }
        int start = end - 1;
        // Any ImageSpan that ends exactly at the cursor widens the range back to its start. For
        // example, with an emoji span over 4..10 and the cursor at 10, the whole 4..10 range is
        // deleted instead of just 9..10.
        for (ImageSpan span : text.getSpans(0, end, ImageSpan.class)) {
            if (text.getSpanEnd(span) == end) {
                start = Math.min(start, text.getSpanStart(span));
            }
        }
        text.delete(start, end);
    }
}
