/*
 * Fetches one user's profile, merges it with the stored contact row, saves it, and posts it as
 * LOADOVER to a main-thread callback. LOADNULL is sent when there is no usable reply, the user
 * name is empty, or the Context has been collected. The relationship comes from the blacklist flag
 * or the stored row, and the mark name is copied from the stored row. When the profile belongs to
 * the signed-in user, the info update time is recorded and the stored relationship is set to 5.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.packet.IQ;

public class LoadUserDetail implements Runnable, KeyGenerator {
    public static final int LOADOVER = 10087;
    public static final int LOADNULL = 10188;

    private static final String TAG = LoadUserDetail.class.getSimpleName();

    private WeakReference<Context> mContextRef = null;
    private Handler mHandler;

    private String mParticipantId;

    public LoadUserDetail(Context context, String id,
                          Handler.Callback callback) {
        mContextRef = new WeakReference<Context>(context);
        // The id is completed with the service name. genKey() includes it, so each user gets a
        // separate key.
        mParticipantId = MyXMPPStringUtils.completeJidFrom(id,
                AppConfig.getServiceName());
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public String genKey() {
        return TAG + mParticipantId;
    }

    private UserDetailVO loadUserDetail() {
        UserDetailVO userDetail = null;

        IQUserDetail user = new IQUserDetail(mParticipantId);
        IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(user);
        // instanceof also rejects a null reply, which leads to LOADNULL in run().
        if (iq instanceof IQUserDetail) {
            user = (IQUserDetail) iq;
        } else {
            user = null;
        }
        if (user != null) {
            userDetail = user.getUserDetailContent();
        }
        return userDetail;
    }

    @Override
    public void run() {
        UserDetailVO userDetail = loadUserDetail();
        if (null == userDetail) {
            mHandler.sendEmptyMessage(LOADNULL);
        } else if (TextUtils.isEmpty(userDetail.getUserName())) {
            mHandler.sendEmptyMessage(LOADNULL);
        } else {
            Context context = mContextRef.get();
            if (null != context) {
                String localpart = userDetail.getUserName();

                ContactHelper mContactHelper = new ContactHelper(context);
                UserDetailVO relationship = mContactHelper
                        .query(localpart);
                // Blacklisted users get relationship 0 whatever is stored. Otherwise the stored
                // value is used, or 2 when there is no stored row.
                if (userDetail.isBlackList()) {
                    userDetail.setRelationship(0);
                } else {
                    userDetail.setRelationship(null == relationship ? 2
                            : relationship.getRelationship().intValue());
                }
                // The stored mark name is carried over, so the object written and posted keeps it.
                userDetail
                        .setMarkName(null == relationship ? null : relationship
                                .getMarkName());
                userDetail.setJid(localpart);
                mContactHelper.createOrUpdate(userDetail);
                UserConfig.setAcceptAsk(userDetail.getAcceptAsk());

                // 是否是请求自己
                String tempUser = UserConfig.getUserName();
                String localJid = MyXMPPStringUtils.parseLocalpart(tempUser);
                // The profile counts as the user's own when its localpart matches the localpart of
                // the configured user name.
                if (localpart.equals(localJid)) {
                    UserConfig.setMyInfoUpdateTime(System
                            .currentTimeMillis());
                    // This runs after createOrUpdate and sets the stored relationship to 5. The
                    // posted object keeps the value set above.
                    mContactHelper.updateRelation(localpart, 5);
                }
                mContactHelper.recycle();
                mHandler.obtainMessage(LOADOVER, userDetail).sendToTarget();
            } else {
                mHandler.sendEmptyMessage(LOADNULL);
            }
        }
    }

}
