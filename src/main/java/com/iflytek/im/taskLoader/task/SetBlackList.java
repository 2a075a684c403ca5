/*
 * Changes a user's blacklist state on the server with an IQBlackList request. When the server
 * reports success, the contact's relation is updated in the local database and SETOK is sent to
 * the callback; any failure sends SETFAIL.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.smack.user.IQBlackList;
import com.iflytek.im.taskLoader.KeyGenerator;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;

/**
 * @category 黑白名单相关操作
 */
public class SetBlackList implements Runnable, KeyGenerator {
    private static final String TAG = SetBlackList.class.getSimpleName();
    public static final int SETOK = 10088;
    public static final int SETFAIL = 10089;
    private WeakReference<Context> mContextRef = null;

    private String mBlackListId;
    private int mType;
    private Handler mHandler;

    public SetBlackList(Context context, String blackListId, int type, Handler.Callback callback) {
        // Completed to a full JID once; that form is used for the request, the task key and the
        // database update.
        mBlackListId = MyXMPPStringUtils.completeJidFrom(blackListId, AppConfig.getServiceName());
        mType = type;
        // Holds the application context rather than the one passed in, so the task does not pin an
        // activity.
        mContextRef = new WeakReference<>(context.getApplicationContext());
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public String genKey() {
        return TAG + mBlackListId;
    }

    /**
     * Returns false when no reply arrives, otherwise the result carried in the reply.
     */
    private boolean setBlackList(int mType) {
        boolean result = false;
        IQBlackList packet = new IQBlackList(mBlackListId, mType);
        IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(packet);
        if (iq != null) {
            packet = (IQBlackList) iq;
            result = packet.getBlackResult();
        }
        return result;
    }

    @Override
    public void run() {
        // 服务器设置成功后，数据库里更改用户的关系
        boolean blackResult = setBlackList(mType);
        if (!blackResult) {
            mHandler.sendEmptyMessage(SETFAIL);
        } else {
            Context context = mContextRef.get();
            ContactHelper helper = new ContactHelper(context);
            if (context == null) {
                mHandler.sendEmptyMessage(SETFAIL);
            } else {
                // Type 1 sets relation 0 and type 2 sets relation 1; any other type changes no row
                // but still reports SETOK.
                if (mType == 1) {
                    helper.updateRelation(mBlackListId, 0);
                } else if (mType == 2) {
                    helper.updateRelation(mBlackListId, 1);
                }
                mHandler.obtainMessage(SETOK).sendToTarget();
            }
        }
    }
}
