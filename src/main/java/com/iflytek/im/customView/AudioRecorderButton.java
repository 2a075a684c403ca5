/*
 * A hold-to-record button. ACTION_DOWN enters the recording state and a long press sets mReady and
 * prepares AudioManager; the wellPrepared callback posts MSG_AUDIO_PREPARED, whose handler shows
 * the dialog, sets isRecording and starts a polling thread. That thread advances mTime by 0.1
 * every 100 ms, posts volume updates and, past 60 seconds, posts STATE_MAX_TIME to finish. On
 * ACTION_UP, a short or empty recording is cancelled, recording state finishes, and cancel state
 * discards. isRecording and mTime are shared between the polling thread and the handler.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.iflytek.im.R;
import com.iflytek.im.core.config.UserConfig;

import java.lang.ref.WeakReference;

/**
 * 自定义组件，录音按钮。
 * 处理一些录音中界面的提示动作。
 */
public class AudioRecorderButton extends Button implements AudioManager.AudioStateListener{
	private static final int STATE_NORMAL = 1;		//正常状态
	private static final int STATE_RECORDING = 2;	//正在录音
	private static final int STATE_WANT_TO_CANCEL = 3;	//即将取消
	/**
	 * Also used as a handler message code, distinct from the 0x110 to 0x112 codes.
	 */
	private static final int STATE_MAX_TIME = 4;	// 超过最长时间

	/**
	 * Pixels the finger may move above or below the button before a release means cancel.
	 */
	private static final int DISTANCE_Y_CANCEL = 50;	// 即将取消的评定高度

	private int mCurState = STATE_NORMAL;
	private DialogManager mDialogManager;
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGED = 0x111;
	private static final int MSG_DIALOG_DISMISS = 0x112;

	private volatile boolean isRecording = false;
	/**
	 * Seconds recorded, raised by 0.1 per poll on the background thread.
	 */
	private volatile float mTime;
	// 是否触发OnLongClick事件
	private boolean mReady;

    /**
     * The handler holds the button weakly, so queued messages do not keep the view alive.
     */
    private final MyHandler mHandler = new MyHandler(this);
	private AudioManager mAudioManager;

    private AudioRecorderListener mListener;

	public AudioRecorderButton(Context context) {
		this(context, null);
	}
	
	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);

        mDialogManager = new DialogManager(getContext());

		String dir = UserConfig.getVoiceDir();
		mAudioManager = AudioManager.getInstance(dir);
		mAudioManager.setOnAudioStateListener(this);
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onStartRecord();
                }

				// mReady tells ACTION_UP that a recording was started; returning false leaves the
				// long press unconsumed.
				mReady = true;
				mAudioManager.prepareAudio();
				return false;
			}
		});
	}
	
	/**
	 * 录音完成后回调
	 */
	public interface AudioRecorderListener{
		public void onStartRecord();
		/**
		 * 录音完成
		 * */
		public void onFinish (float seconds, String filePath);
	}

    public void setAudioRecorderListener (AudioRecorderListener listener) {
        mListener = listener;
    }

	// 获取音量大小的线程
	private Runnable mGetVoiceLevelRunnable = new Runnable() {
		@Override
		public void run () {
			// The loop ends as soon as any path clears isRecording; 100 ms sleeps make mTime
			// roughly the elapsed seconds.
			while (isRecording) {
				try {
					Thread.sleep(100);
					mTime += 0.1f;
					mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                    // 语音录制到60秒，自动停止
                    if (isRecording && mTime > 60) {
                        // The handler's STATE_MAX_TIME case stops and finishes the recording on
                        // the handler's thread.
                        mHandler.sendEmptyMessage(STATE_MAX_TIME);
                    }
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

    private static class MyHandler extends Handler {

        private final WeakReference<AudioRecorderButton> mButton;

        public MyHandler (AudioRecorderButton button) {
            mButton = new WeakReference<AudioRecorderButton>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioRecorderButton button = mButton.get();
            // The view was collected, so the message is ignored.
            if (button == null) {
                return;
            }

            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    // Checked again because the user may have released or cancelled before
                    // preparation finished.
                    if (button.mCurState == STATE_RECORDING) {
                        // 显示对话框，开始记录录音
                        button.mDialogManager.showRecordingDialog();
                        button.isRecording = true;
                        // 开启记录音量的线程
                        new Thread(button.mGetVoiceLevelRunnable).start();
                    }
                    break;
                case MSG_VOICE_CHANGED:
                    // 9 is passed as the level range for the dialog's volume display.
                    button.mDialogManager.updateVoiceLevel(button.mAudioManager.getVoiceLevel(9));
                    break;
                case MSG_DIALOG_DISMISS:
                    button.mDialogManager.dismissDialog();
                    break;
                case STATE_MAX_TIME:
                    // Same steps as a normal release in recording state, followed by reset.
                    button.isRecording = false;
                    button.mDialogManager.dismissDialog();
                    button.mAudioManager.release();
                    // 通知监听器录音完成
                    if (button.mListener != null) {
                        button.mListener.onFinish(button.mTime, button.mAudioManager.getCurrentFilePath());
                    }
                    button.reset();
                    break;
            }
        }
    }

	@Override
	public void wellPrepared() {
		if (mCurState == STATE_RECORDING) {
			// Posting through mHandler moves the dialog work onto the looper of the thread that
			// created the button.
			mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Only a button at rest starts a new recording.
			if (mCurState == STATE_NORMAL) {
				changeState(STATE_RECORDING);
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			// The cancel zone is checked only once recording is active.
			if (isRecording) {
				if (wantToCancel (x, y)) {
					changeState (STATE_WANT_TO_CANCEL);
				} else {
					changeState (STATE_RECORDING);
				}
			}
			
			break;
		case MotionEvent.ACTION_UP:
			// Released before the long press fired: nothing was recorded, so just reset.
			if (!mReady) {		// 未触发LongClick事件，释放控制
				reset ();
				return super.onTouchEvent(event);
			}
			// Under 0.5 s shows the too-short hint, which is dismissed after a 1300 ms delay so it
			// stays visible.
			if (!isRecording || mTime < 0.5f || this.mAudioManager.isEmptyFile()) {		// 未在录音、时间过短或录音文件为空
				isRecording = false;
				mDialogManager.tooShort();
				mAudioManager.cancel();
				mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);
			} else if (mCurState == STATE_RECORDING) {
				isRecording = false;
				mDialogManager.dismissDialog();
				mAudioManager.release();
				
				// 通知监听器录音完成
				if (mListener != null) {
					// mTime is passed as the recording length in seconds.
					mListener.onFinish(mTime, mAudioManager.getCurrentFilePath());
				}
			} else if (mCurState == STATE_WANT_TO_CANCEL) {
				mDialogManager.dismissDialog();
				mAudioManager.cancel();
			}
			
			// Every release path ends back in the normal state with flags cleared.
			reset();
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture discards the recording.
			isRecording = false;
			mDialogManager.dismissDialog();
			mAudioManager.cancel();
			reset();
			
			break;

		default:
			break;
		}
		
		// Passing the event to Button keeps its long-click detection working.
		return super.onTouchEvent(event);
	}

    /**
     * 获取指定音频文件的长度
     * @param filePath
     * @return
     */
	private float getDuration(String filePath) {
		MediaPlayer mediaPlayer = MediaPlayer.create(this.getContext(), Uri.parse(filePath));
		// Milliseconds to seconds, e.g. 2500 gives 2.5.
		float duration = mediaPlayer.getDuration() / 1000.f;
		mediaPlayer.release();
		return duration;
	}

	/**
	 * 恢复状态及标志位
	 */
	private void reset() {
		// Flags are cleared before changeState so the normal state is entered with recording
		// already off.
		isRecording = false;
		mTime = 0;
		mReady = false;
		changeState(STATE_NORMAL);
	}

	private boolean wantToCancel(int x, int y) {
		// Any horizontal exit cancels; vertically there is a 50 px margin, so y = -60 cancels and
		// y = -40 does not.
		if (x < 0 || x > getWidth()) {	// 滑出horizontal区域 
			return true;
		}
		if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {	// 滑出vertical区域
			return true;
		}
		
		return false;
	}
	
	private void changeState(int state) {
		// Repeated MOVE events into the same state do not redraw or touch the dialog.
		if (mCurState != state) {
			mCurState = state;
			
			switch (state) {
			case STATE_NORMAL:
				setBackgroundResource(R.drawable.btn_recorder_normal);
				setText(R.string.str_recorder_normal);
				break;
			case STATE_RECORDING:
				setBackgroundResource(R.drawable.btn_recorder_recording);
				setText(R.string.str_recorder_recording);
				// Before preparation finishes the button changes look but the dialog is not yet
				// told.
				if (isRecording) {
					mDialogManager.recording();
				}
				
				break;
			case STATE_WANT_TO_CANCEL:
				setBackgroundResource(R.drawable.btn_recorder_recording);
				setText(R.string.str_recorder_want_cancel);
				mDialogManager.wantToCancel();
				
				break;
			default:
				break;
			}
		}
	}
}
