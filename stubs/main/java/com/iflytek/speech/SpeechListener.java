/* Stand-in for the speech SDK's login callback (com.iflytek.speech); see SpeechUser. */
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {
    void onEvent(int eventType, Bundle params);

    void onEnd(SpeechError error);

    void onData(byte[] data);
}
