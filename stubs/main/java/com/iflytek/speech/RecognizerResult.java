/* Stand-in for the speech SDK's recognition result (com.iflytek.speech); see SpeechRecognizer. */
package com.iflytek.speech;

public class RecognizerResult {
    public String text;
}
