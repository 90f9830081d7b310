package com.app.hero.ui.page.live.utils

/**
 * 直播间事件监听
 */
interface LiveEventListener
