/*
 * One shared settings object for speech recognition, created with the class and returned by
 * getInstance, whose public fields callers read and overwrite directly; sleep is a pause helper.
 */
package com.dalravik.speech;

import java.io.File;

/**
 * Settings of the speech-recognition service: the app's id and key, the websocket server, and the
 * file that keeps the recorded audio (none by default).
 */
public class SpeechConfig {
    private static final SpeechConfig INSTANCE = new SpeechConfig();

    public String appId = "0";
    public String appKey = "";
    public String serverUrl = "ws://127.0.0.1:8090/speech";
    /**
     * Null until a caller sets it.
     */
    public File recordFile;

    public static SpeechConfig getInstance() {
        return INSTANCE;
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared, so callers can still see the
            // interruption; the pause may end early.
            Thread.currentThread().interrupt();
        }
    }
}
