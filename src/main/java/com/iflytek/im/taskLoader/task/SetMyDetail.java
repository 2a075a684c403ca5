/*
 * Sends one user's profile change to the server as JSON inside an IQUserDetail, writes an accepted
 * change into local storage, and reports the outcome to a Handler callback on the main thread. The
 * constructor completes the jid and ties the callback to the main looper. run() calls setDetail()
 * once, then checks the request's fields in the order nick, acceptAsk, photo, so only the first
 * non-null field is handled. Each handled branch posts one OK or FAIL code, and a request with
 * none of the three fields set posts nothing.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.smack.user.IQUserDetail;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import org.jivesoftware.smack.packet.IQ;

public class SetMyDetail implements Runnable, KeyGenerator {                           //设置用户详细信息事物
    
    private static final String TAG = SetMyDetail.class.getSimpleName();
    public static final int SET_PHOTO_OK = 100192;
    public static final int SET_PHOTO_FAIL = 100195;
    public static final int SET_ACCEPT_ASK_OK = 100191;
    public static final int SET_ACCEPT_ASK_FAIL = 100194;
    public static final int SET_NICK_OK = 100190;
    public static final int SET_NICK_FAIL = 100193;
    private UserDetailVO myDetail;
    private Context mContext;
    private String mJid;
    private Handler mHandler;

    public SetMyDetail(Context context, String jid, UserDetailVO userDetailVO, Handler.Callback callback) {
        // The completed jid is used for the task key, the IQ and every local row update, so all of
        // them refer to the same full address.
        this.mJid = MyXMPPStringUtils.completeJidFrom(jid, AppConfig.getServiceName());
        this.myDetail = userDetailVO;
        this.mContext = context;
        // Binding the Handler to the main looper delivers the OK/FAIL codes on the UI thread,
        // whichever thread runs this task.
        this.mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public String genKey() {
        // Two SetMyDetail tasks for the same user produce equal keys, because the key is the class
        // name followed by the full jid.
        return TAG + mJid;
    }

    //发送IQUserDetail到服务端，并获取服务端回复的iq
    private UserDetailVO setDetail(UserDetailVO userDetailVO) {
        UserDetailVO detailVO = null;
        IQ iq;
        Gson gson = new Gson();
        String json = gson.toJson(userDetailVO);
        iq = new IQUserDetail(mJid, json);
        // A null reply, or a reply that is not an IQUserDetail, leaves detail null and makes this
        // method return null, which run() treats as failure in every branch.
        iq = XMPPConnectionController.getInstance().sendIQAndReply(iq);
        IQUserDetail detail = null;
        if (iq instanceof IQUserDetail) {
            detail = (IQUserDetail) iq;
        }

        if (detail != null) {
            detailVO = detail.getUserDetailContent();                  //读取返回的UserDetailContent
        }

        return detailVO;
    }

    @Override
    public void run() {
        UserDetailVO detailVO = setDetail(myDetail);                   //得到服务器返回的详细信息

        if (myDetail.getNick() != null) {                              //设置昵称
            if(detailVO != null && detailVO.isOpSuccess() && mContext != null) {
                ContactHelper contactHelper = new ContactHelper(mContext);
                contactHelper.updateNickName(mJid, myDetail.getNick());            //更新本地的昵称、备注
                // A nick that is empty but not null counts as cleared, so the mark name and
                // session name fall back to getName(); with nick "" and name "Li", both become
                // "Li".
                if (TextUtils.isEmpty(myDetail.getNick())) {
                    contactHelper.updateMarkName(mJid, myDetail.getName());
                    SessionHelper.getInstance().updateParticipantName(myDetail.getName(), mJid);
                } else {
                    contactHelper.updateMarkName(mJid, myDetail.getNick());
                    SessionHelper.getInstance().updateParticipantName(myDetail.getNick(), mJid);
                }
                // The helper is recycled only after both contact updates are done.
                contactHelper.recycle();
                mHandler.obtainMessage(SET_NICK_OK).sendToTarget();
            } else {
                mHandler.sendEmptyMessage(SET_NICK_FAIL);
            }
        } else if (myDetail.getAcceptAsk() != null) {                      //设置加我为好友是否需要验证，好友开关
            if(detailVO != null && detailVO.isOpSuccess() && mContext != null) {
                UserConfig.setAcceptAsk(myDetail.getAcceptAsk());          //更新userconfig中的好友开关
                mHandler.obtainMessage(SET_ACCEPT_ASK_OK).sendToTarget();
            } else {
                mHandler.sendEmptyMessage(SET_ACCEPT_ASK_FAIL);
            }
        } else if (myDetail.getPhoto() != null){                           //设置头像
            if(detailVO != null && detailVO.isOpSuccess() && mContext != null) {
                ContactHelper contactHelper = new ContactHelper(mContext);
                // The stored photo is the one from the server's reply, not the one sent. If the
                // reply has no photo, nothing is written, but SET_PHOTO_OK is still posted.
                if(detailVO.getPhoto() != null) {
                    contactHelper.updatePhoto(mJid, detailVO.getPhoto());//更新本地的头像
                }
                contactHelper.recycle();
                mHandler.obtainMessage(SET_PHOTO_OK).sendToTarget();
            } else {
                mHandler.sendEmptyMessage(SET_PHOTO_FAIL);
            }
        }
    }
}
