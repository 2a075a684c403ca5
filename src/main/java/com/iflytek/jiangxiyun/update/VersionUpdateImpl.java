/*
 * Checks a server for a newer app version, shows an update dialog, downloads the APK on request
 * and opens it with the system installer. checkVersion parses the JSON reply into an UpdateModel
 * and compares remote and installed version codes. initUpdateDialog must run before
 * doNewVersionUpdate, because the latter attaches listeners to views the former looks up. The
 * update button starts a myThread that streams the file to external storage and reports to
 * mHandler with codes 0 (chunk written), 1 (done) and 2 (failed). mHandler updates the shared
 * UpdateModel counters and progress views, and stopUpdate interrupts the thread.
 */
package com.iflytek.jiangxiyun.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.models.UpdateModel;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The view fields stay null until initUpdateDialog runs, which is why mHandler checks
 * uploadProgress before touching any view.
 */
public class VersionUpdateImpl implements IVersionUpdate {
    private Activity mContext;
    private AsyncHttpClient client;
    private EduApplication app;
    private UpdateModel update;
    /** 更新dialog **/
    private Dialog uploadDialog;
    /** 下载更新线程 **/
    private myThread thread;
    private TextView uploadTitle;
    private ProgressBar uploadProgress;
    private TextView uploadContent;
    private TextView uploadPercent;
    private Button uploadButtonLeft;
    private Button uploadButtonRight;
    private LinearLayout uploadLayoutButton;
    private LinearLayout uploadLayoutProgress;

    /**
     * The activity's application object must be an EduApplication or the cast throws; the HTTP
     * client is taken from it, not created here.
     */
    public VersionUpdateImpl(Activity context) {
        this.mContext = context;
        app = (EduApplication) mContext.getApplicationContext();
        this.client = app.getClient();
    }

    @Override
    public void checkVersion() {
        // The reply must be a JSON object with Description, Url, MustUpdate, VersionName and
        // VersionCode; a missing key or bad body throws, the outer catch logs it, and no dialog
        // appears. A failed request is ignored.
        client.get("http://www.update-host.example/configure/getVersion", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                update = new UpdateModel();
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    update.setDescription(json.getString("Description"));
                    update.setUrl(json.getString("Url"));
                    update.setMustUpdate(json.getInt("MustUpdate"));
                    update.setVersionName(json.getString("VersionName"));
                    update.setVersionCode(json.getInt("VersionCode"));

                    // A failed package lookup is only logged, and the matching local field is left
                    // unset by this code.
                    try {
                        update.setLocalVersionCode(mContext.getPackageManager().getPackageInfo("com.iflytek.jiangxiyun", 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("获取versionCode失败", e.getMessage());
                    }
                    try {
                        update.setLocalVersionName(mContext.getPackageManager().getPackageInfo("com.iflytek.jiangxiyun", 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("获取versionName失败", e.getMessage());
                    }

                    // A dialog appears only when the server's VersionCode is strictly greater than
                    // the installed one: remote 12 against local 11 takes the forced branch with
                    // MustUpdate 1 and the optional one with 0; any other MustUpdate value, or an
                    // equal or lower code, shows nothing.
                    if (update.getVersionCode() > update.getLocalVersionCode() && update.getMustUpdate() == 1) {
                        initUpdateDialog();
                        uploadContent.setText(update.getDescription());
                        uploadLayoutButton.setVisibility(View.VISIBLE);
                        uploadLayoutProgress.setVisibility(View.GONE);
                        doNewVersionUpdate(true);
                    } else if (update.getVersionCode() > update.getLocalVersionCode() && update.getMustUpdate() == 0) {
                        initUpdateDialog();
                        uploadContent.setText(update.getDescription());
                        uploadLayoutButton.setVisibility(View.VISIBLE);
                        uploadLayoutProgress.setVisibility(View.GONE);
                        doNewVersionUpdate(false);
                    }
                } catch (Exception e) {
                    Log.e("登录结果解析异常", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Each call builds a fresh dialog and caches its child views, so listeners and the handler
     * work on the latest dialog. Touching outside it does not close it.
     */
    private void initUpdateDialog() {
        uploadDialog = new Dialog(mContext, R.style.DialogUtil);
        uploadDialog.setContentView(R.layout.dialog_check);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadLayoutButton = (LinearLayout) (uploadDialog.findViewById(R.id.buttonlayout));
        uploadLayoutProgress = (LinearLayout) (uploadDialog.findViewById(R.id.progresslayout));
        uploadTitle = (TextView) uploadDialog.findViewById(R.id.title);
        uploadContent = (TextView) uploadDialog.findViewById(R.id.content);
        uploadButtonLeft = (Button) uploadDialog.findViewById(R.id.no);
        uploadButtonRight = (Button) uploadDialog.findViewById(R.id.yes);
        uploadProgress = (ProgressBar) uploadDialog.findViewById(R.id.progress);
        uploadPercent = (TextView) uploadDialog.findViewById(R.id.percent);
        uploadLayoutButton.setVisibility(View.VISIBLE);
        uploadLayoutProgress.setVisibility(View.GONE);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * this object, and progress from myThread reaches the views on that thread. arg1 carries the
     * total length and arg2 the byte count of one chunk.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (uploadProgress != null) {
                update.maxSize = msg.arg1;
                uploadProgress.setMax(update.maxSize);
                if (msg.what == 0) {
                    //更新处理
                    update.nowSize += msg.arg2;
                    uploadProgress.setProgress(update.nowSize);
                    // Progress is cumulative: with 2048 of 8192 bytes done the label reads
                    // 2048*100/8192 = 25%. The long cast keeps the product from overflowing for
                    // files over about 21 MB, and an unknown length (-1 from getContentLength)
                    // skips the label.
                    if (update.maxSize > 0)
                        uploadPercent.setText(String.valueOf(((long) update.nowSize * 100) / (update.maxSize)) + "%");
                } else if (msg.what == 1) {
                    //更新完毕
                    updateApk();
                } else if (msg.what == 2) {
                    //更新异常
                    new ToastUtil().showErrorToast(mContext, "下载更新包失败");
                }
            }
            super.handleMessage(msg);
        }
    };


    /***********************************
     * function: 是否提醒更新
     ***********************************/
    private void doNewVersionUpdate(boolean mustUpdate) {
        new StringBuffer();
      /* 监听Dialog返回键 */
        uploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only in forced mode does the back key finish the activity and consume the event,
                // and the repeat-count check acts once per press. In optional mode, returning
                // false leaves the key to the dialog, which cancels because it is cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mustUpdate) {
                    VersionUpdateImpl.this.mContext.finish();
                    result = true;
                }
                return result;
            }
        });
        // The forced dialog stays cancelable, but the cancel listener finishes the activity, so
        // any cancel also closes it.
        if (mustUpdate) {//强制更新
            uploadDialog.setCancelable(true);
            uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    VersionUpdateImpl.this.mContext.finish();
                }
            });
            uploadButtonLeft.setText("退出应用");
            uploadButtonRight.setText("现在更新");
            // nowSize is reset before a new myThread starts, because the handler adds every chunk
            // to it; without the reset, a retry would count on from the previous total.
            uploadButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadPercent.setText("0%");
                    update.nowSize = 0;
                    uploadProgress.setProgress(0);
                    uploadLayoutButton.setVisibility(View.GONE);
                    uploadLayoutProgress.setVisibility(View.VISIBLE);
                    thread = new myThread();
                    thread.start();
                }
            });
            uploadButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VersionUpdateImpl.this.mContext.finish();
                }
            });
            uploadDialog.show();
        } else {//非强制更新
            uploadDialog.setCancelable(true);
            uploadButtonLeft.setText("暂不更新");
            uploadButtonRight.setText("立即更新");
            uploadButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadPercent.setText("0%");
                    update.nowSize = 0;
                    uploadProgress.setProgress(0);
                    uploadLayoutButton.setVisibility(View.GONE);
                    uploadLayoutProgress.setVisibility(View.VISIBLE);
                    thread = new myThread();
                    thread.start();
                }
            });
            // Declining in optional mode only dismisses the dialog; the activity keeps running.
            uploadButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadDialog.dismiss();
                }
            });
            uploadDialog.show();
        }
    }

    /* サブスレッド */
    public class myThread extends Thread {
        //实现run方法
        public void run() {
            // Both streams are declared outside the try so the finally block can close whichever
            // one was opened, even after an exception.
            InputStream is = null;
            RandomAccessFile afile = null;
            try {//定义一个URL对像
                URL myUrl = new URL(update.getUrl());
                //打开URL
                URLConnection conn = myUrl.openConnection();
                //建立连接
                conn.connect();
                //取得输入流
                is = conn.getInputStream();
                //取得文件大小
                int len = conn.getContentLength();
                // The folders are created one level at a time with mkdir, parent first, so
                // /iflytek/Apks exists before the file is opened.
                if (is != null) {
                    //创建目录
                    File iflyfile = new File(Environment.getExternalStorageDirectory(), "/iflytek");
                    if (!iflyfile.exists() && !iflyfile.isDirectory())
                        iflyfile.mkdir();
                    //创建目录
                    iflyfile = new File(Environment.getExternalStorageDirectory(), "/iflytek/Apks/");
                    if (!iflyfile.exists() && !iflyfile.isDirectory())
                        iflyfile.mkdir();
                    //如果APK文件已存在，删除之
                    iflyfile = new File(Environment.getExternalStorageDirectory() + "/iflytek/Apks/EduCloudClient.apk");
                    // The old APK is deleted first because RandomAccessFile does not truncate an
                    // existing file, and a shorter download written over it would leave stale
                    // bytes at the end.
                    if (iflyfile.exists()) {
                        iflyfile.delete();
                    }
                }//创建一个新的文件流
                // Mode rwd writes each chunk's content to storage synchronously.
                afile = new RandomAccessFile(Environment.getExternalStorageDirectory() + "/iflytek/Apks/EduCloudClient.apk", "rwd");
                byte[] buf = new byte[4096];
                int ch = -1;
                //下载是否未被中断
                boolean isRunning = true;
                // The 10 ms sleep after each read of up to 4096 bytes is where stopUpdate's
                // interrupt is seen: sleep throws at once if the interrupt flag is set, even if
                // the flag was set during a blocking read.
                while ((ch = is.read(buf)) != -1) {
                    try {//休眠期间可被中断以停止下载
                        TimeUnit.MILLISECONDS.sleep(10);
                    } catch (InterruptedException e) {
                        isRunning = false;
                        break;
                    }
                    afile.write(buf, 0, ch);
                    Message msg = new Message();
                    msg.arg1 = len;
                    msg.what = 0;
                    msg.arg2 = ch;
                    mHandler.sendMessage(msg);
                }
                // Only a download that was not interrupted sends code 1, which starts
                // installation; a stopped one leaves the partial file and sends no message.
                if (isRunning) {
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                    //关闭远程连接
                    is.close();
                    //关闭文件流
                    afile.close();
                } else {
                    Log.w("Thread", "Stop Update Thread!");
                }
            } catch (Exception e) {
                // Any failure here, such as a bad URL or an I/O error, sends code 2, and the
                // handler shows the error toast.
                Log.e("down", e.toString());
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    Log.e("down", e.toString());
                }
                try {
                    if (afile != null)
                        afile.close();
                } catch (IOException e) {
                    Log.e("down", e.toString());
                }
            }
        }
    }

    @Override
    public void stopUpdate() {
        // Does nothing if no download was ever started; otherwise the thread stops at its next
        // sleep.
        if (thread != null)
            thread.interrupt();
    }

    /* 调用系统安装程序安装apk */
    void updateApk() {//定义Intent实例
        // The package-archive MIME type routes the file to the system installer, and this path
        // must match the one myThread writes.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/iflytek/Apks/EduCloudClient.apk")),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
