/*
 * Holds one resource-center item, combining descriptive strings such as name, extension and URLs
 * with numeric counters and two boolean flags. Size appears twice, as text in resSize and as a
 * long in resLength, and the class keeps no link between them. Every field starts as null, 0 or
 * false and changes only through its setter.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 资源中心的一条资源
 */
public class ResourceInfo {

    private String resId;
    private String resName;
    private String extension;
    private String resDescription;
    private String previewUrl;
    private String resUrl;
    /**
     * Display text; setting it does not update resLength.
     */
    private String resSize;
    private String thumbUrl;
    /**
     * Stored through setLastModify only; this class has no getter for it.
     */
    private String lastModify;
    /**
     * The three counters are plain ints with no bound or increment logic, so callers set the full
     * value each time.
     */
    private int scoreCount;
    private int viewCount;
    private int commentCount;
    /**
     * A long, so values past the int limit of 2147483647 still fit. Setting it does not update
     * resSize.
     */
    private long resLength;
    /**
     * Both flags default to false and change only through their setters.
     */
    private boolean collect;
    private boolean evaluate;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getResDescription() {
        return resDescription;
    }

    public void setResDescription(String resDescription) {
        this.resDescription = resDescription;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResSize() {
        return resSize;
    }

    public void setResSize(String resSize) {
        this.resSize = resSize;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getResLength() {
        return resLength;
    }

    public void setResLength(long resLength) {
        this.resLength = resLength;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean isEvaluate() {
        return evaluate;
    }

    public void setEvaluate(boolean evaluate) {
        this.evaluate = evaluate;
    }
}
