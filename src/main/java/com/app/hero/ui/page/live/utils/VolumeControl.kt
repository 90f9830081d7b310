/*
 * Suspending get and set pairs for mic and system volume, plus a plain volume2 property.
 */
package com.app.hero.ui.page.live.utils

/**
 * 音量控制类
 */
interface VolumeControl {
    // 获取麦克风音量
    suspend fun getMicVolume(): Float

    // 设置麦克风音量
    suspend fun setMicVolume(volume: Float)

    // 获取系统音量
    suspend fun getSystemVolume(): Float

    // 设置系统音量
    suspend fun setSystemVolume(volume: Float)


    var volume2:Float
}
