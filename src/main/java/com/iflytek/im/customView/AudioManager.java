package com.iflytek.im.customView;

import android.media.MediaRecorder;

import org.jivesoftware.smack.UnicLog;

import java.io.File;
import java.util.UUID;

/**
 * 录音：在给定目录里录一个 amr 文件；准备好后通知 AudioStateListener.wellPrepared()。
 */
public class AudioManager {

    private static final String TAG = AudioManager.class.getSimpleName();

    private static AudioManager sInstance;

    public interface AudioStateListener {
        void wellPrepared();
    }

    private final String mDir;
    private MediaRecorder mMediaRecorder;
    private String mCurrentFilePath;
    private AudioStateListener mListener;

    private AudioManager(String dir) {
        mDir = dir;
    }

    public static synchronized AudioManager getInstance(String dir) {
        if (sInstance == null || !sInstance.mDir.equals(dir)) {
            sInstance = new AudioManager(dir);
        }
        return sInstance;
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    /** 开始录音到一个新文件 */
    public void prepareAudio() {
        try {
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            UnicLog.e(TAG, e.getMessage(), e);
        }
    }

    /** 音量等级 1..maxLevel */
    public int getVoiceLevel(int maxLevel) {
        if (mMediaRecorder != null) {
            try {
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                UnicLog.e(TAG, e.getMessage(), e);
            }
        }
        return 1;
    }

    /** 结束录音，保留文件 */
    public void release() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                UnicLog.e(TAG, e.getMessage(), e);
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /** 结束录音并删除文件 */
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }

    /** 录音文件不存在或为空 */
    public boolean isEmptyFile() {
        return mCurrentFilePath == null || new File(mCurrentFilePath).length() == 0;
    }
}
