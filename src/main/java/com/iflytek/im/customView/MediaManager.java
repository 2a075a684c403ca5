package com.iflytek.im.customView;

import android.media.AudioManager;
import android.media.MediaPlayer;

import org.jivesoftware.smack.UnicLog;

/**
 * 语音消息的播放：同一时间只放一条。
 */
public class MediaManager {

    private static final String TAG = MediaManager.class.getSimpleName();

    private static MediaPlayer sMediaPlayer;

    /** 播放一个本地文件，放完回调 listener */
    public static synchronized void playSound(String filePath, MediaPlayer.OnCompletionListener listener) {
        stop();
        sMediaPlayer = new MediaPlayer();
        sMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        sMediaPlayer.setOnCompletionListener(listener);
        try {
            sMediaPlayer.setDataSource(filePath);
            sMediaPlayer.prepare();
            sMediaPlayer.start();
        } catch (Exception e) {
            UnicLog.e(TAG, e.getMessage(), e);
            stop();
        }
    }

    /** 停止并释放当前的播放 */
    public static synchronized void stop() {
        if (sMediaPlayer != null) {
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }
}
