/*
 * Lists the two kinds of bubble an item can be tagged with.
 */
package com.app.hero.ui.page.live.utils

enum class BubbleType {
    Gift,         // 礼物气泡
    LuckyBubble   // 幸运气泡
}
