package com.mir.okelive;

/** Stand-in for the live-room SDK: the song player's state. */
public enum OkePlayerState { Close, Play }
