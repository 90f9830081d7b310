package com.mir.mp3code

/**
 * Stand-in for the mp3 codec library's channel choice: which stereo channel is decoded.
 */
enum class ChannelStrategy {
    Left, Right, Default;

    companion object
}
