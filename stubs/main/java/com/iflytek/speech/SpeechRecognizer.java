/*
 * Stand-in for the speech SDK's recognizer (com.iflytek.speech), a client of a cloud speech service that
 * can't be had here. It recognises nothing: listening ends at once with an error through the listener.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechRecognizer createRecognizer(Context context, String params) {
        return new SpeechRecognizer();
    }

    public void startListening(final RecognizerListener listener, String grammar, String arg1, String arg2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEnd(new SpeechError(SpeechError.NO_SERVICE, "speech service not available"));
            }
        });
    }

    public void stopListening() {
    }

    public void cancel() {
    }
}
