package com.mir.okelive;

/** Stand-in for the live-room SDK: whether an outside (video) player plays beside the song. */
public enum ExternalPlayerState { None, UnStarted }
