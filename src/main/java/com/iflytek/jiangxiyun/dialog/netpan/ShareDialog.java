/*
 * Lets the user pick a share mode in a radio group and reports it on confirm. The checked-change
 * listener keeps shareWay in step with the radio selection. The share button passes that value to
 * OnMyClickListener.onShare and closes the dialog. Cancel only closes it.
 */
package com.iflytek.jiangxiyun.dialog.netpan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.iflytek.jiangxiyun.R;

public class ShareDialog extends BaseDialog {

    protected Button positiveBt;
    protected Button negativeBt;
    private RadioGroup shareRadioGroup;
    protected View content;
    /**
     * Starts at INT_SHARE_WAY_PERSON_INDEX (0), so confirming without touching the radio group
     * reports 0.
     */
    private int shareWay =0;
    private Context context;
    private OnMyClickListener listener;
    /**
     * The two values onShare can receive: 1 for the share-URL radio and 0 for the personal-index
     * radio.
     */
    public static final int INT_SHARE_WAY_SHARE_URL = 1;
    public static final int INT_SHARE_WAY_PERSON_INDEX =0;

    public ShareDialog(Context context,OnMyClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        positiveBt = (Button) findViewById(R.id.btn_share);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        shareRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_share);
        shareRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id other than these two leaves shareWay unchanged.
                if (checkedId == R.id.radio_person_index){
                    shareWay = INT_SHARE_WAY_PERSON_INDEX;

                }else if (checkedId == R.id.radio_share_url){
                    shareWay = INT_SHARE_WAY_SHARE_URL;
                }
            }
        });
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShare(shareWay);
                }
                // 隐藏对话框
                ShareDialog.this.dismiss();
            }
        });

        negativeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏对话框
                ShareDialog.this.dismiss();
            }
        });
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.share_dialog_layout);
    }


    /**
     * Called once per share click with one of the INT_SHARE_WAY constants.
     */
    public interface OnMyClickListener{
        void onShare(int shareWay);
    }
}
