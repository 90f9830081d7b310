package com.mir.kaudio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the audio-device layer: the headset's state, plugged out unless changed. */
public class KAudio {
    public interface HeadSetStateListener {
        void onStateChanged(boolean plugged);
    }

    private static final List<HeadSetStateListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean headSetOn;

    public static boolean isHeadSetOn() {
        return headSetOn;
    }

    public static void addHeadSetStateListener(HeadSetStateListener listener) {
        listeners.add(listener);
    }

    public static void removeHeadSetStateListener(HeadSetStateListener listener) {
        listeners.remove(listener);
    }

    /** A headset plugged in or out: every listener hears it. */
    public static void setHeadSetOn(boolean on) {
        headSetOn = on;
        for (HeadSetStateListener listener : listeners) listener.onStateChanged(on);
    }
}
