/*
 * Contract for items tagged with a BubbleType, either gift or lucky.
 */
package com.app.hero.ui.page.live.utils

interface TypedItem {
    val type: BubbleType
}
