/*
 * Creates a folder in the current net-disk directory. The create button reads the typed name and
 * takes one of three paths. An empty name gets the default folder name, made unique against the
 * sibling list by setDirName. A name already used by a sibling folder shows a toast and keeps the
 * dialog open. Any other name is sent through NetPanFilesMgr.httpNewDir with the uid, pid,
 * parentDirId and module given at construction. Only entries flagged isDir are compared, so a
 * plain file with the same name does not block creation.
 */
package com.iflytek.jiangxiyun.dialog.netpan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.jiangxiyun.mgr.NetPanFilesMgr;
import com.iflytek.utilities.ToastUtil;

import java.util.List;

public class NewFileDirDialog extends BaseDialog {
    protected Button positiveBt;
    protected Button negativeBt;
    protected EditText editNewFileDir;
    public DialogInterface.OnClickListener listener;
    protected View content;
    private Context context;
    private String uid;
    private String pid;
    private String parentDirId;
    /**
     * Entries of the current directory, used for both name checks; it must be non-null by the time
     * the create button is clicked, since both checks iterate it.
     */
    private List<NetDiskFile> mNetDiskFiles;
    private String module;
    /**
     * Working name for the default-name path; setDirName reads and rewrites it. The click
     * handler's local dirName shadows this field.
     */
    String dirName;


    public NewFileDirDialog(Context context,String uid,String pid,String parentDirId,String module,List<NetDiskFile> netDiskFileList) {
        super(context);
        this.uid = uid;
        this.pid = pid;
        this.parentDirId = parentDirId;
        this.context = context;
        this.module = module;
        this.mNetDiskFiles = netDiskFileList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editNewFileDir = (EditText) findViewById(R.id.edit_new_file_dir);
        positiveBt = (Button) findViewById(R.id.btn_new);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dirName = editNewFileDir.getText().toString();

                // Empty input starts from the default name and appends a number until no sibling
                // folder has it.
                if(StringUtil.isEmptyString(dirName)){
                    String str = context.getString(R.string.net_pan_new_file);
                    NewFileDirDialog.this.dirName = str;
                    setDirName(1);
                    NetPanFilesMgr.getInstance().httpNewDir(uid,pid,parentDirId,NewFileDirDialog.this.dirName,module);
                    // 隐藏对话框
                    NewFileDirDialog.this.dismiss();
                }else if(isContainDirName(dirName)){
                    // On a duplicate name no request is sent, and the dialog stays open for
                    // another try.
                    new ToastUtil().showNoticeToast(context,"已存在同名文件夹");
                }else {
                    NetPanFilesMgr.getInstance().httpNewDir(uid,pid,parentDirId,dirName,module);
                    // 隐藏对话框
                    NewFileDirDialog.this.dismiss();
                }

            }
        });

        negativeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 隐藏对话框
                NewFileDirDialog.this.dismiss();
            }
        });

        editNewFileDir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length()>0) {
                }

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.new_file_dir_dialog_layout);
    }

    /**
     * 如果已经存在名字，就递归向后推一个数字
     */
    private void setDirName(int number) {
        // Each match replaces the name with the base name plus "(number)" and rescans with
        // number+1. Example with folders "New" and "New(1)" and base "New": "New" matches and
        // becomes "New(1)". That matches too and becomes "New(2)". Then nothing matches and the
        // recursion ends.
        for (NetDiskFile obj : mNetDiskFiles) {
            if (!obj.isDir) {
                continue;
            }
            if (dirName.equals(obj.name)) {
                dirName = context.getString(R.string.net_pan_new_file) + "(" + number + ")";
                setDirName(number + 1);
                break;
            }
        }
    }

    /**
     * 当前目录是否包含此文件夹名称
     */
    private boolean isContainDirName(String dirName) {
        // Exact, case-sensitive match against folder names only; files are skipped.
        for (NetDiskFile obj : mNetDiskFiles) {
            if (!obj.isDir) {
                continue;
            }
            if (dirName.equals(obj.name)) {
                return true;
            }
        }
        return false;
    }
}
