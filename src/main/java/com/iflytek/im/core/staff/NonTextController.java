/*
 * Handles image, voice and file messages. Sending saves the message, computes the file's MD5 and
 * uploads the file; on success it puts the server id into the content and hands the message to
 * TextController, which also supplies the chats and status changes. Downloading runs on its own
 * thread: it fetches the content id over HTTP into the message's description path, records that
 * path in ChatHelper and reports through OnTransferListener.
 */
package com.iflytek.im.core.staff;

import com.iflytek.im.core.api.ChatControllerTemplate;
import com.iflytek.im.core.api.IChat;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.staff.transmit.UploadTransmitter;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.core.util.NonTextUtils;

import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.XMPPConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unic.cicoco.transfer.transmit.IStatusCallback;
import unic.cicoco.transfer.transmit.TransmitterOptions;

/**
 * 图片、语音、文件消息：发送时先把本地文件（description）传到文件服务器，id 是文件的 MD5
 * （图片带扩展名，消息内容用其缩略图名 {md5}_thumbnail.{ext}），上传成功后内容改为该 id，
 * 由 TextController 发出；下载把 http://{downloadHost}/{content} 存到 description 所指的路径。
 */
public class NonTextController extends ChatControllerTemplate {

    private static final String TAG = NonTextController.class.getSimpleName();

    /**
     * Called once per download, on the download thread, with an item whose LocalPath, MsgId and
     * MimeType are set, plus FileLength on success.
     */
    public interface OnTransferListener {
        void onFailed(TransferItem item);

        void onSuccess(TransferItem item);
    }

    private final TextController mTextController;

    public NonTextController(XMPPConnection connection, TextController textController) {
        super(connection);
        mTextController = textController;
    }

    @Override
    public IChat getChat(String nameId, int chatType) {
        // Chats come from TextController, so non-text messages use the same chat lookup as text
        // messages.
        return mTextController.getChat(nameId, chatType);
    }

    @Override
    protected void onSendMessage(IChat chat, final MessageBean mb) {
        // The row is saved before the upload starts, so the message is listed while its file is
        // still being transferred.
        ChatHelper.getInstance().insert(mb);
        final String path = mb.getDescription();
        String md5 = FileUtils.getFileMD5(path);
        // A null MD5 ends the send here: the message is marked failed and no upload starts.
        if (md5 == null) {
            mTextController.changeStatus(mb, MessageConstant.STATUS_FAILED);
            return;
        }
        final TransferItem item = new TransferItem();
        item.LocalPath = path;
        item.MsgId = mb.getMsgId();
        item.MimeType = mb.getMimeType();
        item.FileLength = new File(path).length();
        item.MD5 = md5;
        if (mb.getMimeType() == MessageConstant.MIME_IMAGE) {
            int dot = path.lastIndexOf('.');
            // Images keep their extension in the id, so /sdcard/a/pic.png with MD5 m gives m.png.
            // If the last dot comes before the last slash, as in /sdcard/a.b/pic, there is no
            // extension and .jpg is used.
            item.MD5 = md5 + (dot > path.lastIndexOf('/') ? path.substring(dot) : ".jpg");
        }
        TransmitterOptions options = new TransmitterOptions.Builder().setStatusCallback(new IStatusCallback() {
            @Override
            public void onSuccess() {
                String content = item.MD5;
                if (mb.getMimeType() == MessageConstant.MIME_IMAGE) {
                    int dot = content.lastIndexOf('.');
                    // Inserts _thumbnail before the extension, so m.png becomes m_thumbnail.png;
                    // only images reach this step, and their id always contains a dot.
                    content = content.substring(0, dot) + "_thumbnail" + content.substring(dot);
                }
                mb.setContent(content);
                // The message now goes through TextController, carrying the server id as its
                // content.
                mTextController.sendMessage(mb);
            }

            @Override
            public void onFailed(int wantStatus) {
                UnicLog.w(TAG, "upload failed " + wantStatus + ": " + path);
                // wantStatus is only logged; every upload failure marks the message failed.
                mTextController.changeStatus(mb, MessageConstant.STATUS_FAILED);
            }

            @Override
            public void onProgress(float percent, int position) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onPending() {
            }
        }).build();
        new UploadTransmitter(item, options).start();
    }

    /** 在后台下载消息的文件到 bean.getDescription()，完成后回调（在下载线程中） */
    public void download(final MessageBean bean, final OnTransferListener listener) {
        // Only LocalPath, MsgId and MimeType are copied here; the URL is built from
        // bean.getContent() inside the thread.
        final TransferItem item = new TransferItem();
        item.LocalPath = bean.getDescription();
        item.MsgId = bean.getMsgId();
        item.MimeType = bean.getMimeType();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection connection = null;
                try {
                    File target = new File(item.LocalPath);
                    // Parent directories are created before the request so that the output file
                    // can be opened.
                    FileUtils.makeDirs(item.LocalPath);
                    connection = (HttpURLConnection) new URL(NonTextUtils.requestFileUri(bean.getContent())).openConnection();
                    // Any status other than 200 leaves ok false, opens no output file and ends in
                    // onFailed.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(target);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            // read returns -1 at the end of the stream, which ends the copy.
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            // Both streams are closed even if a read or write throws; that
                            // IOException then reaches the catch below.
                            out.close();
                            in.close();
                        }
                        item.FileLength = target.length();
                        // Writes the path to the message row, and ChatHelper then sends its change
                        // notifications.
                        ChatHelper.getInstance().updateDescription(item.MsgId, item.LocalPath);
                        ok = true;
                    }
                } catch (IOException e) {
                    // An IOException from connecting, reading or writing is logged and reported as
                    // a failure.
                    UnicLog.e(TAG, e.getMessage(), e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // A null listener is allowed; callbacks run on this download thread, not on the
                // caller's thread.
                if (listener != null) {
                    if (ok) {
                        listener.onSuccess(item);
                    } else {
                        listener.onFailed(item);
                    }
                }
            }
        }, "NonTextDownload").start();
    }
}
