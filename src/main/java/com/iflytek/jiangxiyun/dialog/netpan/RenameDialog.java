/*
 * Rename dialog that edits only the part of the name before the extension. onCreate splits
 * originalName at its last dot, shows the stem and keeps the extension in suffixName. A
 * TextWatcher enables the confirm button only while the field is non-empty and stem plus suffix
 * differs from the original. Confirm hides the keyboard, passes the rebuilt name to
 * OnMyClickListener.onRename and dismisses. stringFilter is a standalone static helper for
 * stripping characters from a string.
 */
package com.iflytek.jiangxiyun.dialog.netpan;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.jiangxiyun.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RenameDialog extends BaseDialog {
    protected Button positiveBt;
    protected Button negativeBt;
    protected EditText editRename;
    protected View content;
    private String originalName;
    private Context context;
    private OnMyClickListener listener;
    private String uid;
    private String pid;
    private String fid;
    private boolean isDir;
    private String module;
    /**
     * Stays null when the name has no extension; otherwise it holds the extension including its
     * leading dot.
     */
    private String suffixName = null;
    int mMaxLenth = 200;

    public RenameDialog(Context context, String originalName, OnMyClickListener listener) {
        super(context);
        this.originalName = originalName;
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editRename = (EditText) findViewById(R.id.edit_rename);
        String originalNameNoSuffix;

        int index = originalName.lastIndexOf(".");
        // A positive index means a dot after the first character. "report.docx" gives stem
        // "report" and suffix ".docx". ".bashrc" (dot at 0) and "notes" (no dot, -1) keep the
        // whole name and get no suffix.
        if (index > 0) {
            originalNameNoSuffix = originalName.substring(0, index);
            suffixName = originalName.substring(index, originalName.length());
        } else {
            originalNameNoSuffix = originalName;
        }
        editRename.setText(originalNameNoSuffix);
        // The cursor ends at the start; the whole text is selected again each time the field gains
        // focus.
        editRename.setSelection(0, originalNameNoSuffix.length());
        editRename.setSelection(0);
        editRename.setSelectAllOnFocus(true);
        positiveBt = (Button) findViewById(R.id.btn_confirm);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName;
                // The stem from the field is joined again with the saved extension, so typing
                // "report2" for "report.docx" yields "report2.docx".
                if (StringUtil.isEmptyString(suffixName)) {
                    newName = editRename.getText().toString();
                } else {
                    newName = editRename.getText().toString() + suffixName;
                }

                hideSoftInput();

                if (listener != null) {
                    listener.onRename(newName);
                }
                // 隐藏对话框
                RenameDialog.this.dismiss();
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The button starts disabled because the initial text rebuilds exactly the original name.
        positiveBt.setClickable(false);
        positiveBt.setTextColor(Color.GRAY);
        negativeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏对话框
                RenameDialog.this.dismiss();
            }
        });

        editRename.addTextChangedListener(new TextWatcher() {

            private int cou = 0;
            int selectionEnd = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // 输入框内不含后缀，比较前补上后缀
                String inputName = StringUtil.isEmptyString(suffixName) ? s.toString() : s.toString() + suffixName;
                // An empty field or an unchanged name keeps the button disabled; gray or black
                // text mirrors the clickable state.
                if (s.length() > 0) {
                    if (StringUtil.isSameString(originalName, inputName)) {//如果与原名称相同
                        positiveBt.setClickable(false);
                        positiveBt.setTextColor(Color.GRAY);
                    } else {
                        positiveBt.setClickable(true);
                        positiveBt.setTextColor(Color.BLACK);
                    }
                } else {
                    positiveBt.setClickable(false);
                    positiveBt.setTextColor(Color.GRAY);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void hideSoftInput() {
        // Gets the input method service from the stored context and hides the keyboard opened for
        // the rename field.
        InputMethodManager imm =(InputMethodManager) context    .getSystemService(Context.INPUT_METHOD_SERVICE );
//               隐藏软键盘
        imm.hideSoftInputFromWindow(editRename.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.rename_dialog_layout);
    }

    public static String stringFilter(String str)throws PatternSyntaxException{
         // The character class removes slash, colon, asterisk, question mark, angle brackets,
         // vertical bar, double quote, newline and tab; the backslash only escapes the colon. For
         // example "a:b*c" becomes "abc".
         String regEx="[/\\:*?<>|\"\n\t]";    //要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * Receives the full new name, extension included.
     */
    public interface OnMyClickListener{
        void onRename(String name);
    }
}
