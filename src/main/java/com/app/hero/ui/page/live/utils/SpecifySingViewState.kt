package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong

/**
 * 指定唱歌视图状态
 * 点歌/倒计时/错误
 */
data class SpecifySingViewState(
    // 歌曲
    val liveSong: LiveSong,
    // 剩余时间
    val remainTime: Int = 0,
    // 错误提示
    val errorTips: String? = null,
)
