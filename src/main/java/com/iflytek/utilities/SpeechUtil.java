/*
 * Lets the user dictate text into an EditText through a modal dialog backed by the speech
 * recognizer. initSpeechUtil logs the user in if needed and creates the recognizer. setSpeechUI
 * builds the dialog and binds the target field, and startSpeech starts listening and shows the
 * dialog. All state is static and shared, so initSpeechUtil and setSpeechUI must run before
 * startSpeech. The listener callbacks insert results at the cursor, swap the microphone image by
 * volume and close the dialog when recognition ends.
 */
package com.iflytek.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechUser;

import java.util.ArrayList;

public class SpeechUtil {
	
	
	/**
	 * Built in initSpeechUtil as "appid=" plus the app_id string resource, and passed to both
	 * login and recognizer creation.
	 */
	private static String initParams = null;
	
	//语音识别对象
	private static SpeechRecognizer recognizer = null;
	
	//语音识别弹出框
	private static Dialog speechDialog = null;
	
	/**
	 * Must be an Activity, because showVolume casts it to post image changes on the UI thread.
	 */
	private static Context context = null;
	
	private static EditText edit = null;
	
	private static ImageView speech_image = null;
	
	/**
	 * Passed to startListening; its callbacks act on the dialog, field and image that setSpeechUI
	 * last stored.
	 */
	private static RecognizerListener mRecoListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int arg0) {
			showVolume(arg0);
		}
		
		@Override
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			String text = "";
			// Joins the text of every result in this batch; isLast is not checked, so each call
			// inserts its own batch.
			for (int i = 0; i < results.size(); i++) {
				RecognizerResult result = results.get(i);
				text += result.text;
			}
			// 在光标处插入识别结果，并将光标移到插入文本之后
			Editable et = edit.getText();
			// Example: with "ab" in the field, the cursor at 1 and text "X", the field becomes
			// "aXb" and the cursor moves to 2.
			int start=edit.getSelectionStart();
			et.insert(start, text);
			edit.setText(et);
			edit.setSelection(start+text.length());
		}
		
		@Override
		public void onEvent(int arg0, int arg1, int arg2, String arg3) {
		}
		
		@Override
		public void onEndOfSpeech() {
		}
		
		@Override
		public void onEnd(SpeechError error) {
			if(null != error){
				Log.e("语音转写:", "error:" + error.getErrorCode() + "," + error.getErrorDesc());
			}
			// Runs whether recognition ended normally or with an error, so the dialog always
			// closes here.
			speechDialog.cancel();
		}
		
		@Override
		public void onCancel() {
			
		}
		
		@Override
		public void onBeginOfSpeech() {
		}
	};
  
	/**
	 * Login callback that only logs a failure; no other result of the login is used.
	 */
	private static SpeechListener loginListener = new SpeechListener() {
		
		@Override
		public void onEvent(int arg0, Bundle arg1) {
			
		}
		
		@Override
		public void onEnd(SpeechError error) {
			if(null != error){
				Log.e("语音转写:", "登录失败");
			}
		}
		
		@Override
		public void onData(byte[] arg0) {
			
		}
	};
	
	public static void initSpeechUtil(Context context){
		
		initParams = "appid=" + context.getString(R.string.app_id);
		// Logs in only when unlogged, but a new recognizer is created on every call.
		if(SpeechUser.getUser().getLoginState() == SpeechUser.Login_State.Unlogin){
			SpeechUser.getUser().login(context, null, null, initParams , loginListener );
		}
		
		recognizer = SpeechRecognizer.createRecognizer(context,initParams);
	}
	
	public static void setSpeechUI(Context mcontext,EditText medit){
		context = mcontext;
		edit = medit;
		// Each call builds a new dialog and rebinds the target field, so results go to the field
		// from the latest call.
		speechDialog = new Dialog(context,R.style.TANCStyle);
		speechDialog.setContentView(R.layout.dialog_speech);
		speechDialog.setCanceledOnTouchOutside(false);//设置不可点击外部关闭Dialog
		//语音识别结束
		speechDialog.findViewById(R.id.speech_end).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The end button stops listening, while the cancel button below calls cancel; both
				// close the dialog at once.
				recognizer.stopListening();
				speechDialog.cancel();
			}
		});
		//语音识别取消
		speechDialog.findViewById(R.id.speech_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recognizer.cancel();
				speechDialog.cancel();
			}
		});
		speech_image = (ImageView) speechDialog.findViewById(R.id.speech_image);
	}
	
	public static void startSpeech(){
		recognizer.startListening(mRecoListener, "sms", null, null);
		speechDialog.show();
	}
	
	/**
	 * Maps volume to four images: below 1, 1 to 9, 10 to 19, and 20 or more; for example, 15
	 * selects wave03.
	 */
	private static void showVolume(final int volume){
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(volume < 1){
					speech_image.setImageResource(R.drawable.speech_mic_wave01);
				}else if(volume < 10){
					speech_image.setImageResource(R.drawable.speech_mic_wave02);
				}else if(volume < 20){
					speech_image.setImageResource(R.drawable.speech_mic_wave03);
				}else{
					speech_image.setImageResource(R.drawable.speech_mic_wave04);
				}
				
			}
		});
	}
}
