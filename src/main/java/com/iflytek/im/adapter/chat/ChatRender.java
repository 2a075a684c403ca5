/*
 * Picks a chat row renderer for each message type code and owns every renderer it hands out. The
 * text renderer is built in the constructor. The others are created on first request under a
 * shared lock and then reused, so all rows of one type share one instance. onDestroy releases each
 * renderer that exists and drops the context.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;

public class ChatRender {
	/**
	 * Guards the lazy creation of every renderer except the text one.
	 */
	private Object mLocker = new Object();

	private Context mContext;
	private Text mTextRender;
	private Info mInfoRender;
	private Image mImageRender;
	private Simple mSimpleRender;
	private Voice mVoiceRender;
	private File mFileRender;

	public ChatRender(Context context) {
		mContext = context;
		mTextRender = new Text(context);
	}

	public void onDestroy() {
		if (mTextRender != null) {
			mTextRender.onDestroy();
			mTextRender = null;
		}

		if (mInfoRender != null) {
			mInfoRender.onDestroy();
			mInfoRender = null;
		}

		if (mImageRender != null) {
			mImageRender.onDestroy();
			mImageRender = null;
		}

		if (mSimpleRender != null) {
			mSimpleRender.onDestroy();
			mSimpleRender = null;
		}

		if (mVoiceRender != null) {
			mVoiceRender.onDestroy();
			mVoiceRender = null;
		}

		if (mFileRender != null) {
			mFileRender.onDestroy();
			mFileRender = null;
		}

		mContext = null;
	}

	/**
	 * Does nothing until a type 2 row has been requested, because the voice renderer only exists
	 * after that.
	 */
	public void stopVoice() {
		if (mVoiceRender != null)
			mVoiceRender.stopVoice();
	}

	/**
	 * Type 0 returns the eager text renderer, which is null once onDestroy has run. Any code not
	 * listed, for example 7 or -2, falls to the default branch and shares one Simple instance. The
	 * outer null check skips the lock once an instance exists. The inner check stops two callers
	 * that both passed the outer check from building two instances.
	 */
	public IChatUI getProperHandler(int type) {
		switch (type) {
		case 0: {
			return mTextRender;
		}

		case 1: {
			if (mImageRender == null) {
				synchronized (mLocker) {
					if (mImageRender == null)
						mImageRender = new Image(mContext);
				}
			}
			return mImageRender;
		}

		case 2: {
			if (mVoiceRender == null) {
				synchronized (mLocker) {
					if (mVoiceRender == null)
						mVoiceRender = new Voice(mContext);
				}
			}
			return mVoiceRender;
		}

		case 3: {
			if (mFileRender == null) {
				synchronized (mLocker) {
					if (mFileRender == null)
						mFileRender = new File(mContext);
				}
			}

			return mFileRender;
		}

		case -1: {
			if (mInfoRender == null) {
				synchronized (mLocker) {
					if (mInfoRender == null)
						mInfoRender = new Info(mContext);
				}
			}
			return mInfoRender;
		}

		default: {
			if (mSimpleRender == null) {
				synchronized (mLocker) {
					if (mSimpleRender == null)
						mSimpleRender = new Simple(mContext);
				}
			}

			return mSimpleRender;
		}

		}
	}
}
