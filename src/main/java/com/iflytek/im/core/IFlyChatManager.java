/*
 * Keeps one chat manager per XMPP connection and routes outgoing messages. Image, voice and file
 * messages go to NonTextController, which uploads the file and then passes the message to
 * TextController; every other message goes to TextController directly. Incoming text listeners are
 * registered on TextController, so start must run once to begin its work, and destroy stops it and
 * drops the shared instance.
 */
package com.iflytek.im.core;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.api.IChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TextController;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 聊天管理：每个连接一个实例，收发由 TextController 完成，图片、语音、文件的传输由 NonTextController 完成。
 */
public class IFlyChatManager implements IChatManager {

    /**
     * The single shared instance; it is replaced whenever a caller passes a controller whose
     * connection differs from the one it was built on.
     */
    private static IFlyChatManager sInstance = null;

    private final XMPPConnection mConnection;
    private final TextController mTextController;
    private final NonTextController mNonTextController;
    private boolean mStarted = false;

    private IFlyChatManager(XMPPConnectionController controller) {
        mConnection = controller.connection();
        mTextController = new TextController(mConnection);
        // NonTextController is given this same TextController, so uploaded messages are sent
        // through the one text pipeline.
        mNonTextController = new NonTextController(mConnection, mTextController);
    }

    public static synchronized IFlyChatManager getInstanceFor(XMPPConnectionController controller) {
        // Connections are compared by identity: when the controller hands out a new connection
        // object, the old manager is destroyed and a fresh one is built.
        if (sInstance == null || sInstance.mConnection != controller.connection()) {
            if (sInstance != null) {
                sInstance.destroy();
            }
            sInstance = new IFlyChatManager(controller);
        }
        return sInstance;
    }

    @Override
    public synchronized void start() {
        // Repeated calls do nothing until destroy clears the flag again.
        if (!mStarted) {
            mTextController.start();
            mStarted = true;
        }
    }

    @Override
    public void sendMessage(MessageBean message) {
        int mimeType = message.getMimeType();
        // 图片、语音、文件先上传
        if (mimeType == MessageConstant.MIME_IMAGE || mimeType == MessageConstant.MIME_VOICE
                || mimeType == MessageConstant.MIME_FILE) {
            mNonTextController.sendMessage(message);
        } else {
            mTextController.sendMessage(message);
        }
    }

    /** 下载一条非文本消息的文件到它的 description 路径 */
    public void downloadNonText(MessageBean message, NonTextController.OnTransferListener listener) {
        mNonTextController.download(message, listener);
    }

    @Override
    public void addTextMessageListener(TextController.TextMessageListener listener) {
        mTextController.addTextMessageListener(listener);
    }

    @Override
    public void removeTextMessageListener(TextController.TextMessageListener listener) {
        mTextController.removeTextMessageListener(listener);
    }

    @Override
    public synchronized void destroy() {
        mTextController.destroy();
        mStarted = false;
        // An older instance that getInstanceFor has already replaced must not clear the newer one.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
