/*
 * Shows the same full-width, bottom-anchored input dialog as InputDialog, with its own layout, and
 * turns a non-empty submission into a share request. The text and the feed id of the
 * UserDynamicInfo passed through setMsg go into RequestParams. These are posted on the default
 * EventBus inside a DynamicEvents, and then the dialog closes. The caller must call setMsg before
 * the user can press submit.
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
import com.iflytek.jiangxiyun.models.UserDynamicInfo;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

public class InputDialogShare extends Dialog {
    public EditText editText;
    private Button button;
    private Context context;
    private String hint = null;
    /**
     * Must hold a UserDynamicInfo when submit is pressed: onClick casts it, so another type throws
     * ClassCastException and null throws NullPointerException at getFeed_id.
     */
    private Object msg;

    public InputDialogShare(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public InputDialogShare(Context context, int theme, String hint) {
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
        setContentView(R.layout.input_dialog_share);
        // Bound here rather than in the constructor, so editText is null until the dialog is first
        // created.
        editText = (EditText) findViewById(R.id.homework_edit_comment_dialog);
        button = (Button) findViewById(R.id.homework_btn_submit_dialog);
        if (hint != null) {
            editText.setHint(hint);
        }
        Window dialogWindow = getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        p.alpha = 1.0f;
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().length() > 0) {

                    UserDynamicInfo info = (UserDynamicInfo) msg;
                    RequestParams params = new RequestParams();
                    // body holds the typed text and sid holds the feed id; the event carries the
                    // fixed code 3330.
                    params.put("body", editText.getText().toString());
                    params.put("sid", info.getFeed_id());
                    EventBus.getDefault().post(new DynamicEvents(3330, params));
                    // Cleared before dismiss so the next showing starts empty; an empty field
                    // instead shows a notice toast and keeps the dialog open.
                    editText.setText("");
                    InputDialogShare.this.dismiss();

                } else {
                    new ToastUtil().showNoticeToast(context, "请输入内容");
                }
            }
        });

    }


}
