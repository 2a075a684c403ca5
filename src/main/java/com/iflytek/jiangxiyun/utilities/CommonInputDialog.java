package com.iflytek.jiangxiyun.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.jiangxiyun.R;

/**
 * 底部输入框: 点击按钮后把输入的文字交给回调, 然后关闭
 */
public class CommonInputDialog extends Dialog {
    public EditText editText;
    public Button button;
    private DoSendCallback callback;

    public interface DoSendCallback {
        void onDone(String str);
    }

    public CommonInputDialog(Context context, int theme, DoSendCallback callback) {
        super(context, theme);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_input_dialog);
        editText = (EditText) findViewById(R.id.common_input_edit);
        button = (Button) findViewById(R.id.common_input_button);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDone(editText.getText().toString());
                dismiss();
            }
        });
    }
}
