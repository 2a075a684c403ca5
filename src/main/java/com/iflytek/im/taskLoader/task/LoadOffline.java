/*
 * Pulls offline messages that are pending behind the messages already shown for a conversation. If
 * any were fetched, it reloads the latest MAX_LOAD_SIZE messages from the local store and posts
 * them as RELOAD. If any message had a pending count, a read receipt is then sent on the same
 * worker thread. The constructor copies the message list and binds the Handler to the main looper.
 * run() then walks that copy backward and calls loadOffline() for each message with a pending
 * count.
 */
package com.iflytek.im.taskLoader.task;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.vo.HistoryItemVo;
import com.iflytek.im.smack.history.HistoryMsg;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.utils.MessageUtils;
import com.iflytek.im.vo.HistoryMsgVo;

import java.util.ArrayList;
import java.util.List;

public class LoadOffline implements Runnable, KeyGenerator {
    public static final int RELOAD = 10086;

    private static final String TAG = LoadOffline.class.getSimpleName();
    private Handler mHandler = null;

    private String mParticipantId;
    private int mParticipantType;
    /**
     * addAll copies only the references. loadOffline() changes the offline count on the caller's
     * MessageBean objects.
     */
    private List<MessageBean> mLocalHistory = new ArrayList<MessageBean>();


    public LoadOffline(String participantId, int type, List<MessageBean> msgList,
                       Handler.Callback call) {
        mParticipantId = participantId;
        mParticipantType = type;
        mLocalHistory.addAll(msgList);
        mHandler = new Handler(Looper.getMainLooper(), call);
    }

    /**
     * Unlike LoadHistory there is no forced size. run() only calls this for a positive count, so
     * the request asks for 1 to 20 items.
     */
    private int loadOffline(MessageBean bean) {
        int count = -1;
        int loadCount = Math.min(LoadHistory.MAX_LOAD_SIZE,
                bean.getOfflineCount());
        String participantId = MyXMPPStringUtils.completeJidFrom(
                mParticipantId, AppConfig.getServiceName());
        HistoryMsg hip = new HistoryMsg(participantId,
                loadCount, bean.getTimestamp(), mParticipantType);
        HistoryMsg historyMsg = (HistoryMsg) XMPPConnectionController
                .getInstance().sendIQAndReply(hip);
        if (historyMsg != null) {
            HistoryMsgVo content = historyMsg.getHistoryContent();
            List<HistoryItemVo> historyList = content.getItem();
            if (historyList != null) {
                // The same accounting as in LoadHistory: the remaining count is computed before
                // the bean's own count is reset.
                int nextLoad = !content.hasMore() ? -1
                        : Math.max(0, bean.getOfflineCount() - historyList.size());
                bean.setOfflineCount(historyList.isEmpty()
                        && !content.hasMore() ? -1 : 0);
                ChatHelper.getInstance().insertAndUpdateForOffline(historyList, bean, nextLoad);
                count = historyList.size();
            }
        }
        return count;
    }

    @Override
    public void run() {
        boolean hasOffline = false;
        boolean needSendRead = false;
        int siz = LoadHistory.MAX_LOAD_SIZE;
        int currentSiz = 0;
        List<MessageBean> msgList = mLocalHistory;
        // Walks from the end of the list toward its start.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            MessageBean bean = msgList.get(i);
            currentSiz++;
            // The budget of 20 counts scanned beans plus fetched items. For example, one bean with
            // 5 pending brings currentSiz to 6.
            if (currentSiz >= siz) {
                break;
            } else if (bean.getOfflineCount() > 0) {
                needSendRead = true;
                int loadsiz = loadOffline(bean);
                if (-1 != loadsiz) {
                    currentSiz += loadsiz;
                    hasOffline = true;
                } else {
                    // The first failed fetch ends the walk. needSendRead is already true, so a
                    // receipt is still sent.
                    break;
                }
            }
        }
        // Nothing is posted when no fetch succeeded, and the caller keeps its current list.
        if (hasOffline) {
            List<MessageBean> recentMsg = ChatHelper.getInstance().loadRecentMessage(
                    mParticipantId, LoadHistory.MAX_LOAD_SIZE, mParticipantType);
            MessageUtils.sortAsReading(recentMsg);
            mHandler.obtainMessage(RELOAD, recentMsg).sendToTarget();
        }

        if (needSendRead) {
            SendReadRecepit read = new SendReadRecepit(mParticipantId,
                    mParticipantType);
            // run() is called directly, so the receipt goes out on this thread after RELOAD has
            // been queued.
            read.run();
        }
    }

    @Override
    public String genKey() {
        return TAG + mParticipantId;
    }
}
