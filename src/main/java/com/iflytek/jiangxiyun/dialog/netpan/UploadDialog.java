/*
 * Chooser for upload file type. Five option views each send a fixed type code to
 * OnChooseTypeListener, then the dialog dismisses. It extends Dialog directly with its own style,
 * so none of BaseDialog's title, cancel or size handling applies; only the width is set here.
 */
package com.iflytek.jiangxiyun.dialog.netpan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.iflytek.androidsdk.uiframe.DisplayManager;
import com.iflytek.jiangxiyun.R;

public class UploadDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Codes 0 through 4 match the literal values that onClick passes to setChoseType.
     */
    public static final int FILE_TYPE_IMG = 0;
    public static final int FILE_TYPE_DOC = 1;
    public static final int FILE_TYPE_AUDIO = 2;
    public static final int FILE_TYPE_VIDEO =3;
    public static final int FILE_TYPE_ALL = 4;

    private OnChooseTypeListener onChooseTypeListener;

    public UploadDialog(Context context) {
        super(context, R.style.TANCStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_dialog_layout);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // The 40 is subtracted as raw pixels, without the getRealWidth scaling BaseDialog uses;
        // height stays as the layout gives it.
        params.width = DisplayManager.getDisplayWidth()-40;
        getWindow().setAttributes(params);
        // Listeners are attached after setContentView, since findViewById needs the inflated
        // layout.
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_upload_img).setOnClickListener(this);
        findViewById(R.id.tv_upload_doc).setOnClickListener(this);
        findViewById(R.id.tv_upload_music).setOnClickListener(this);
        findViewById(R.id.tv_upload_video).setOnClickListener(this);
        findViewById(R.id.tv_upload_all).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Maps view ids to codes: image 0, document 1, music 2, video 3, all 4. With no listener
        // set the choice is dropped, but the dialog still closes.
        switch (view.getId()) {
            case R.id.tv_upload_img:
                if (onChooseTypeListener != null) {
                    onChooseTypeListener.setChoseType(0);
                }
                break;
            case R.id.tv_upload_doc:
                if (onChooseTypeListener != null) {
                    onChooseTypeListener.setChoseType(1);
                }
                break;
            case R.id.tv_upload_music:
                if (onChooseTypeListener != null) {
                    onChooseTypeListener.setChoseType(2);
                }
                break;
            case R.id.tv_upload_video:
                if (onChooseTypeListener != null) {
                    onChooseTypeListener.setChoseType(3);
                }
                break;
            case R.id.tv_upload_all:
                if (onChooseTypeListener != null) {
                    onChooseTypeListener.setChoseType(4);
                }
                break;

            default:
                break;
        }
        dismiss();
    }

    /**
     * Can be set before or after showing; onClick reads the field at click time.
     */
    public void setOnChooseTypeListener(OnChooseTypeListener onChooseTypeListener){
        this.onChooseTypeListener = onChooseTypeListener;
    }

    public interface OnChooseTypeListener {
        /**
         * 选择文件类型
         * @param type  0,图片 1，文档  2，音频  3，视频 4，全部。
         */
        void setChoseType(int type);
    }
}
