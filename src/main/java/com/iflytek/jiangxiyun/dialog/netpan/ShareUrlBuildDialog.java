/*
 * Shows a generated share link in a text field and closes after the copy button puts it on the
 * clipboard. setContentLayout raises the height that BaseDialog set, before the window size is
 * applied.
 */
package com.iflytek.jiangxiyun.dialog.netpan;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.androidsdk.uiframe.DisplayManager;
import com.iflytek.jiangxiyun.R;

public class ShareUrlBuildDialog extends BaseDialog {

    protected Button positiveBt;
    protected Button negativeBt;
    protected EditText editShareUrl;
    protected View content;
    public DialogInterface.OnClickListener listener;
    private Context context;
    private String shareUrl;

    public ShareUrlBuildDialog(Context context,String shareUrl) {
        super(context);
        this.context = context;
        this.shareUrl = shareUrl;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editShareUrl = (EditText) findViewById(R.id.edit_share_url);
        // The field only displays the link; copy uses the shareUrl passed to the constructor, so
        // edits made in the field are not copied.
        editShareUrl.setText(shareUrl);
        positiveBt = (Button) findViewById(R.id.btn_copy_share_url);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(shareUrl);

                // 隐藏对话框
                ShareUrlBuildDialog.this.dismiss();
            }
        });
        negativeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏对话框
                ShareUrlBuildDialog.this.dismiss();
            }
        });



    }


    /**
     * 复制内容到剪贴板
     */
    private void copy(String content) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is trimmed before the text goes to the system clipboard.
        cmb.setText(content.trim());
    }
    /**
     * Runs between BaseDialog's size computation and the window sizing, so the scaled 320 height
     * replaces the default 250 for this dialog.
     */
    @Override
    public void setContentLayout() {
        //调整对话框高度
        dialogHeight = DisplayManager.getRealHeight(320);
        setContentView(R.layout.share_url_build_dialog_layout);
    }
}
