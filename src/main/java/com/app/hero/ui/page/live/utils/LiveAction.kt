/*
 * Actions a live state source handles: reset, toggle carrying a flag, and stop.
 */
package com.app.hero.ui.page.live.utils

/**
 * 直播间交互事件
 */
sealed interface LiveAction {
    object ResetAction : LiveAction
    class ToggleAction(val hd: Boolean) : LiveAction
    object StopAction : LiveAction
}
