/*
 * Gives each room mode a wire value and a feature bitmask; each supports function tests one bit,
 * and fromValue maps a wire number back to a mode.
 */
package com.app.hero.model

/**
 * 房间模式及其支持的功能标志
 */
enum class RoomMode(val value: Int, private val flag: Int) : Roomable {
    /**
     * flag is a bitmask: 1 normal, 2 family, 4 private. 15 sets all three.
     */
    Normal(1, 15),
    Family(2, 15),
    /**
     * Flag 4 sets only the private bit, so Private supports neither normal nor family.
     */
    Private(5, 4);

    override fun supportsPrivate(): Boolean {
        return (flag and 4) == 4
    }

    override fun supportsNormal(): Boolean {
        return (flag and 1) == 1
    }

    override fun supportsFamily(): Boolean {
        return (flag and 2) == 2
    }

    companion object {
        fun fromValue(value: Int): RoomMode {
            // Unknown values, such as 3, map to Normal.
            return values().find { it.value == value } ?: Normal
        }
    }
}
