/*
 * Declares what an item exposes: title, subtitle, count, image and position.
 */
package com.app.hero.model

/**
 * 项目信息接口
 */
interface ItemInfo {
    val title3: String
    val subtitle2: String
    val count2: Int
    val image: String
    val position: Int
}
