/*
 * Shows a full-width input bar at the bottom of the screen. When the button is pressed, it passes
 * the typed text to a DoSendCallback and dismisses itself.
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

/**
 * 通用的底部输入框，点击按钮时把输入的文字交给回调
 */
public class CommonInputDialog extends Dialog {
    public EditText editText;
    public Button button;
    private Context context;
    private DoSendCallback callback;

    public interface DoSendCallback {
        void onDone(String str);
    }

    public CommonInputDialog(Context context, int theme, DoSendCallback callback) {
        super(context, theme);
        this.context = context;
        this.callback = callback;
        // 调用方在show()之后立即使用editText和button，所以在构造时就建立界面
        create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_comment_dialog);
        editText = (EditText) findViewById(R.id.dynamic_comment_edit);
        button = (Button) findViewById(R.id.dynamic_comment_send);
        Window dialogWindow = getWindow();
        // Width is set to the default display's full width, so the bar spans the screen rather
        // than taking the theme's dialog width.
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Text is passed as typed, so empty or whitespace-only input still reaches the
                    // callback. The dialog is dismissed whether or not a callback is set.
                    callback.onDone(editText.getText().toString());
                }
                CommonInputDialog.this.dismiss();
            }
        });
    }
}
