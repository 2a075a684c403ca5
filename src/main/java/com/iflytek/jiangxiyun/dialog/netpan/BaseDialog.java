/*
 * Base for the net-disk dialogs. onCreate removes the title and turns off cancelling, then asks
 * the subclass for its layout through setContentLayout. It then sizes the window from dialogWidth
 * and dialogHeight.
 */
package com.iflytek.jiangxiyun.dialog.netpan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.androidsdk.uiframe.DisplayManager;

public abstract class BaseDialog extends Dialog{

    protected int dialogWidth;
    protected int dialogHeight;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both sizes are set before setContentLayout runs, so a subclass can change them there;
        // values changed after onCreate are not applied to the window.
        dialogWidth = DisplayManager.getDisplayWidth()-DisplayManager.getRealWidth(40);
        dialogHeight = DisplayManager.getRealHeight(250);

        // Must come before setContentView, which happens inside setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentLayout();

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = dialogWidth;
        params.height = dialogHeight;
        getWindow().setAttributes(params);

    }

    @Override
    public void onBackPressed() {
        // Cancelling is disabled, so default back handling would not close the dialog; dismissing
        // here closes it anyway.
        this.dismiss();
        super.onBackPressed();
    }

    public abstract void setContentLayout();

    /**
     * @param width  px
     * @param height px
     */
    public void setParams(int width, int height) {
        // Only stores the sizes; onCreate resets both fields, so they reach the window only if set
        // during setContentLayout.
        dialogWidth = width;
        dialogHeight = height;
    }
}
