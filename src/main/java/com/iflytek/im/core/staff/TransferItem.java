package com.iflytek.im.core.staff;

/**
 * 一个文件传输项
 */
public class TransferItem {
    public String LocalPath;
    public String MsgId;
    public int MimeType;
    public int Type;
    public int Mode;
    public long FileLength;
    public String MD5;
}
