package com.app.hero.ui.page.live.utils

/**
 * 实时直播混音器
 */
interface LiveAudioMixer : VolumeControl {
    // 音量控制
    var volume: Float
    var isMuted: Boolean
    var voiceVolume: Float

    // 音效控制
    // 音调
    var key: Int

    // 速度
    var tempo: Float

    // 音高
    var pitch: Float

    // 播放状态

    /**
     * 当前是否正在播放/混音中
     */
    val isPlaying: Boolean

    // 设置速度
    fun setSpeed(speed: Float)

    fun setBgmVolume(volume: Float)
}
