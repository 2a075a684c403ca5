/*
 * Recolors a reply line in a TextView in place, splitting its current text around the first
 * occurrence of the marker "回复@" into three colored spans.
 */
package com.iflytek.jiangxiyun.utilities;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;

public class TextSpanUtil {
    public static void setMyStyle(Context context, TextView mTextView){
        String contentStr = mTextView.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
        ForegroundColorSpan txtColor1Span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color1));
        ForegroundColorSpan txtColor2Span = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
        // Text before the marker and text after it use text_color1, while the three marker
        // characters are black. For "A回复@B", indexOf gives 1, the black span covers indexes 1 to
        // 3, and "B" starts at 4.
        style.setSpan(txtColor1Span, 0,contentStr.indexOf("回复@"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(txtColor2Span, contentStr.indexOf("回复@"), contentStr.indexOf("回复@")+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color1)), contentStr.indexOf("回复@")+3, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The characters stay the same; only the color spans are added.
        mTextView.setText(style);
    }

}
