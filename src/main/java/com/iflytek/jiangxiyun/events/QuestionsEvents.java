/*
 * Question events carry only a code. The nested detail events may also carry a String, which is
 * read back through getData.
 */
package com.iflytek.jiangxiyun.events;

/**
 * 在线答疑(提问)相关的事件
 */
public class QuestionsEvents extends BaseEvents {

    public QuestionsEvents(int type) {
        super(type);
    }

    /**
     * 问题详情页(回答、采纳、删除)的事件
     */
    public static class QuestionsDetailEvents extends BaseEvents {

        public QuestionsDetailEvents(int type) {
            super(type);
        }

        public QuestionsDetailEvents(int type, String content) {
            super(type, content);
        }
    }
}
