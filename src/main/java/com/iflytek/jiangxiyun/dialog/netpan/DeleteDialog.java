/*
 * Confirmation dialog for deleting. The delete button notifies the caller's OnMyClickListener and
 * closes; the cancel button only closes. Views are looked up after super.onCreate, which has
 * already set the layout through setContentLayout.
 */
package com.iflytek.jiangxiyun.dialog.netpan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.iflytek.jiangxiyun.R;

public class DeleteDialog extends BaseDialog {

    protected Button positiveBt;
    protected Button negativeBt;
    protected View content;
    private OnMyClickListener listener;

    public DeleteDialog(Context context,OnMyClickListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // These lookups must follow super.onCreate; before it no layout is set and they return
        // null.
        positiveBt = (Button) findViewById(R.id.btn_delete);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; the dialog still closes.
                if (listener != null) {
                    listener.onDelete();
                }
                // 隐藏对话框
                DeleteDialog.this.dismiss();
            }
        });

        negativeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏对话框
                DeleteDialog.this.dismiss();
            }
        });
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.delete_dialog_layout);
    }


    /**
     * Fired once per delete click, before the dialog is dismissed.
     */
    public interface OnMyClickListener{
        void onDelete();
    }
}
