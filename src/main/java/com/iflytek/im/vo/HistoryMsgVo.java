/*
 * Holds one page of chat history read from a reply: the history items plus a flag that tells
 * whether older entries are still left to fetch.
 */
package com.iflytek.im.vo;

import com.iflytek.im.core.vo.HistoryItemVo;

import java.util.List;

/**
 * 历史消息回复：{"item":[…],"more":true}
 */
public class HistoryMsgVo {
    private List<HistoryItemVo> item;
    private boolean more;

    public List<HistoryItemVo> getItem() {
        return item;
    }

    public boolean hasMore() {
        return more;
    }
}
