/* Stand-in for the speech SDK's error (com.iflytek.speech); see SpeechRecognizer. */
package com.iflytek.speech;

public class SpeechError {

    static final int NO_SERVICE = 20001;

    private final int code;
    private final String desc;

    SpeechError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDesc() {
        return desc;
    }
}
