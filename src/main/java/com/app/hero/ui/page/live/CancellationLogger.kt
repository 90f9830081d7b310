package com.app.hero.ui.page.live

/**
 * 取消时日志
 */
private fun CancellationLogger(): String =
    "JobCancellationException: " + "RoomStageBG"
