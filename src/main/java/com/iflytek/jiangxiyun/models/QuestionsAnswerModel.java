package com.iflytek.jiangxiyun.models;

/**
 * 问题的一条回答
 */
public class QuestionsAnswerModel {

    private String answerId;
    private String author;
    private String content;
    private String ctime;
    private String headerUrl;
    private boolean canDelete;
    private boolean canAdopt;

    public String getAnswerId() {
        return answerId;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isCanAdopt() {
        return canAdopt;
    }
}
