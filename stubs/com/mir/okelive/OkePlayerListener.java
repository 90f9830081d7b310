package com.mir.okelive;

/** Stand-in for the live-room SDK: the song player's callbacks. */
public interface OkePlayerListener {
    void onOkePlayerStateChange(OkePlayerState state);

    void onStreamPlayerPlayTimeChange(float time);

    void onStreamPlayerStateChange(OkePlayerState state, float time);
}
