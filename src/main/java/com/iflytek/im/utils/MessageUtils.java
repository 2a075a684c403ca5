/*
 * Sorts a message list in place by timestamp, oldest first.
 */
package com.iflytek.im.utils;

import com.iflytek.im.core.bean.MessageBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天消息列表工具
 */
public class MessageUtils {

    /** 按阅读顺序（时间先后，旧的在前）排列 */
    public static void sortAsReading(List<MessageBean> messages) {
        Collections.sort(messages, new Comparator<MessageBean>() {
            @Override
            public int compare(MessageBean lhs, MessageBean rhs) {
                // Comparing directly avoids the int overflow of subtracting two long timestamps.
                // Collections.sort is stable, so messages with equal timestamps keep their order.
                return lhs.getTimestamp() < rhs.getTimestamp() ? -1 : (lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1);
            }
        });
    }
}
