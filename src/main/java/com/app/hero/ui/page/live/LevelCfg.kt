/*
 * Wraps a response whose cfg map keys level numbers to LevelItem entries; getConfig returns null
 * for any level missing from the map.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse

/**
 * 直播等级配置
 */
data class LevelCfg(
    override val code: Int = 0,
    override val message: String = "",
    val cfg: Map<Int, LevelItem> = emptyMap<Int, LevelItem>(),
) :
    ApiResponse() {
    fun getConfig(level: Int): LevelItem? {
        return cfg[level]
    }

    fun getConfigMap(): Map<Int, LevelItem> {
        return cfg
    }

}
