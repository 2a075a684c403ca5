/* Stand-in for the speech SDK's recognizer callback (com.iflytek.speech); see SpeechRecognizer. */
package com.iflytek.speech;

import java.util.ArrayList;

public interface RecognizerListener {
    void onVolumeChanged(int volume);

    void onResults(ArrayList<RecognizerResult> results, boolean isLast);

    void onEvent(int eventType, int arg1, int arg2, String msg);

    void onEndOfSpeech();

    void onEnd(SpeechError error);

    void onCancel();

    void onBeginOfSpeech();
}
