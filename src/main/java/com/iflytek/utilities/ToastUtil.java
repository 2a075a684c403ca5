/*
 * Shows a centred, short toast made of an icon and a message. The three public methods differ only
 * in the icon resource they pass to show, which inflates the custom layout and fills it in. A new
 * instance can be created for each call because the class holds no state.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;

/**
 * 带图标的提示: 出错、成功(打勾)、一般提示
 */
public class ToastUtil {

    public void showErrorToast(Context context, String msg) {
        show(context, msg, R.drawable.toast_util_error);
    }

    public void showHookToast(Context context, String msg) {
        show(context, msg, R.drawable.toast_util_hook);
    }

    public void showNoticeToast(Context context, String msg) {
        show(context, msg, R.drawable.toast_util_notice);
    }

    private void show(Context context, String msg, int iconRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_util_layout, null);
        ((ImageView) view.findViewById(R.id.toast_util_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.toast_util_text)).setText(msg);
        // Each call creates a new Toast and never cancels earlier ones, so rapid calls queue and
        // show one after another.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
