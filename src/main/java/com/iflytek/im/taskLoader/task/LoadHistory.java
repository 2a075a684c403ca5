/*
 * Loads one page of chat history for a participant. Offline messages still pending on the server
 * are first pulled into the local ChatHelper store. Then up to MAX_LOAD_SIZE messages starting at
 * mOffset are read from that store, and posted in reading order as APPEND, or as IGNORE when none
 * exist. An offset of 0 means no local messages are assumed: a placeholder bean with the largest
 * timestamp asks the server for the latest items. A nonzero offset walks the stored messages
 * around the page and fetches each message's pending gap in turn.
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

import java.util.List;

public class LoadHistory implements Runnable, KeyGenerator {
    public static final int MAX_LOAD_SIZE = 20;
    public static final int APPEND = 10010;
    public static final int IGNORE = 10011;

    private static final String TAG = LoadHistory.class.getSimpleName();
    private Handler mHandler = null;

    private String mParticipantId;
    private int mParticipantType;
    private int mOffset;


    public LoadHistory(String participantId, int type, int offset,
                       Handler.Callback callback) {
        mParticipantId = participantId;
        mParticipantType = type;
        mOffset = offset;
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public String genKey() {
        return TAG + mParticipantId;
    }

    /**
     * Asks for history anchored at the bean's timestamp and saves the reply through
     * insertAndUpdateForOffline. Returns the number of items received, or -1 when there is no
     * reply or no item list.
     */
    private int loadOffline(MessageBean bean, boolean force) {
        int count = -1;
        // The request size is capped by the bean's pending count, for example 35 pending gives 20
        // and 7 gives 7. force always asks for 20.
        int loadCount = Math.min(MAX_LOAD_SIZE, bean.getOfflineCount());
        if (force) {
            loadCount = MAX_LOAD_SIZE;
        }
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
                // What is still pending is counted before the bean's own count is reset. For
                // example, 35 pending and 20 items with more leaves 15 on the oldest item.
                int nextLoad = !content.hasMore() ? -1
                        : Math.max(0, bean.getOfflineCount() - historyList.size());
                // An empty reply with nothing more marks the bean -1, which run() reads as the
                // start of history. Any other reply resets the bean to 0.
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
        if (mOffset != 0) {
            int currentSiz = 0;
            int i = 0;
            // The scan starts one message before the page and reads 21 messages, one more than
            // MAX_LOAD_SIZE.
            int begin = mOffset - 1;
            int size = 21;
            List<MessageBean> recentMsg = ChatHelper.getInstance().loadRecentMessageFrom(
                    mParticipantId, begin, size, mParticipantType);
            for (MessageBean bean : recentMsg) {
                i++;
                currentSiz++;
                // currentSiz counts both scanned beans and fetched items. For example, 4 scanned
                // beans plus 15 fetched give 19, and the scan stops once 21 is reached.
                if (currentSiz >= size) {
                    break;
                }
                // -1 marks the start of the conversation, so nothing older is fetched.
                if (bean.getOfflineCount() == -1) {
                    break;
                } else if (bean.getOfflineCount() > 0) {
                    int loadsiz = loadOffline(bean, false);
                    if (-1 != loadsiz) {
                        currentSiz += loadsiz;
                    } else {
                        // A failed fetch ends the scan. The page is still read from whatever the
                        // store holds.
                        break;
                    }
                } else {// 没有离线消息了，而且数量不足，获取后面的数据来弥补
                    // Only the last bean, and only when the scan came up short without a stop,
                    // triggers a forced full fetch to fill the page.
                    if (i == recentMsg.size() && bean.getOfflineCount() == 0) {
                        loadOffline(bean, true);
                    }
                }
            }
        } else {// 没有消息找个默认的
            // The placeholder's Long.MAX_VALUE timestamp anchors the request after every stored
            // message.
            MessageBean mb = new MessageBean("");
            mb.setParticipantId(mParticipantId);
            mb.setMsgType(mParticipantType);
            mb.setTimestamp(Long.MAX_VALUE);
            // With nothing usable from the server, IGNORE is posted and the local store is not
            // read.
            if (-1 == loadOffline(mb, true)) {
                mHandler.sendEmptyMessage(IGNORE);
                return;
            }
        }
        // The store is read again after the inserts, so fetched messages appear in this page.
        List<MessageBean> recentMsg = ChatHelper.getInstance()
                .loadRecentMessageFrom(mParticipantId, mOffset, MAX_LOAD_SIZE,
                        mParticipantType);
        if (recentMsg.isEmpty()) {
            mHandler.sendEmptyMessage(IGNORE);
        } else {
            MessageUtils.sortAsReading(recentMsg);
            mHandler.obtainMessage(APPEND, recentMsg).sendToTarget();
        }
    }
}
