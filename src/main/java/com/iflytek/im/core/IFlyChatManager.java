package com.iflytek.im.core;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.api.IChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.staff.TextController;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 聊天管理：每个连接一个实例，收发由 TextController 完成。
 */
public class IFlyChatManager implements IChatManager {

    private static IFlyChatManager sInstance = null;

    private final XMPPConnection mConnection;
    private final TextController mTextController;
    private boolean mStarted = false;

    private IFlyChatManager(XMPPConnectionController controller) {
        mConnection = controller.connection();
        mTextController = new TextController(mConnection);
    }

    public static synchronized IFlyChatManager getInstanceFor(XMPPConnectionController controller) {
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
        if (!mStarted) {
            mTextController.start();
            mStarted = true;
        }
    }

    @Override
    public void sendMessage(MessageBean message) {
        mTextController.sendMessage(message);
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
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
