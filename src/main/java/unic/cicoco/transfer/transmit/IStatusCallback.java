package unic.cicoco.transfer.transmit;

/**
 * 文件传输的状态回调（在传输线程中调用）。
 */
public interface IStatusCallback {
    void onSuccess();

    /**
     * @param wantStatus 失败原因：服务器的 HTTP 状态码，网络或文件错误时为 -1
     */
    void onFailed(int wantStatus);

    /**
     * @param percent  已完成的百分比(0-100)
     * @param position 已传输的字节数
     */
    void onProgress(float percent, int position);

    void onStart();

    void onPause();

    void onPending();
}
