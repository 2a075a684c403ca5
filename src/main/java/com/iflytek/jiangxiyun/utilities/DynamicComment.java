/*
 * Uses the same bottom full-width layout as CommonInputDialog but reports through EventBus instead
 * of a callback. Its views are built only when the dialog is first shown, and blank input keeps
 * the dialog open with a toast.
 */
package com.iflytek.jiangxiyun.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.utilities.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 动态评论输入框（底部弹出）。发送时通过EventBus发出输入的文字：
 * 动态页（type为1）发3336，其他界面（详情、文章、照片）发3331
 */
public class DynamicComment extends Dialog {
    /**
     * Null until onCreate runs, which happens on the first show() because the constructors do not
     * call create(); using it earlier throws NullPointerException.
     */
    public EditText editText;
    private Button button;
    private Context context;
    /**
     * Only the value 1 selects code 3336. The 0 left by the two-argument constructor, or any other
     * value, posts 3331.
     */
    private int type = 0;

    public DynamicComment(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public DynamicComment(Context context, int theme, int type) {
        super(context, theme);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_comment_dialog);
        editText = (EditText) findViewById(R.id.dynamic_comment_edit);
        button = (Button) findViewById(R.id.dynamic_comment_send);
        Window dialogWindow = getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Whitespace-only input is rejected, but accepted text is posted untrimmed; for
                // example, " hi " goes out with its spaces.
                if (text.trim().length() > 0) {
                    EventBus.getDefault().post(new DynamicEvents(type == 1 ? 3336 : 3331, text));
                    // Cleared before dismiss because onCreate does not run again when the same
                    // instance is shown later, so the old text would otherwise reappear.
                    editText.setText("");
                    DynamicComment.this.dismiss();
                } else {
                    new ToastUtil().showNoticeToast(context, "请输入内容");
                }
            }
        });
    }
}
