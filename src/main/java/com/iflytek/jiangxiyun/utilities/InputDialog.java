/*
 * Shows a full-width input dialog anchored to the bottom of the screen, with one text field and a
 * submit button. On submit with non-empty text, it posts the text on the default EventBus as a
 * QuestionsEvents.QuestionsDetailEvents and closes itself. The view fields and the optional hint
 * are set up in onCreate, so the fields stay null until the dialog is first created.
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
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.events.QuestionsEvents;
import com.iflytek.utilities.ToastUtil;

import de.greenrobot.event.EventBus;

public class InputDialog extends Dialog {
    /**
     * Bound in onCreate, so it is null before the dialog has been created; callers must not touch
     * it earlier.
     */
    public EditText editText;
    private Button button;
    private Context context;
    /**
     * Stays null when the two-argument constructor is used, and the layout's own hint is then
     * kept.
     */
    private String hint = null;
    private Object msg;

    public InputDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public InputDialog(Context context, int theme, String hint) {
        super(context, theme);
        this.context = context;
        this.hint = hint;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog);
        editText = (EditText) findViewById(R.id.homework_edit_comment_dialog);
        button = (Button) findViewById(R.id.homework_btn_submit_dialog);
        if (hint != null) {
            editText.setHint(hint);
        }
        Window dialogWindow = getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The width comes from the default display of the constructor's context, so together with
        // bottom gravity the window spans the full screen width along the bottom edge.
        p.width = d.getWidth();
        p.alpha = 1.0f;
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text never posts; it only shows a notice toast and leaves the dialog open.
                if (editText.getText().length() > 0) {

                    // The event carries the fixed code 2321 and the typed text; the field is
                    // cleared before dismissing so a reopened dialog starts empty.
                    EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(2321, editText.getText().toString()));
                    editText.setText("");
                    InputDialog.this.dismiss();

                } else {
                    new ToastUtil().showNoticeToast(context, "请输入内容");
                }
            }
        });

    }


    public void onEvent(BaseEvents event) {

    }


}
