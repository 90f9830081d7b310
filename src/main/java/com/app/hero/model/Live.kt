/*
 * Packs a room id into the high 32 bits and a flag word into the low 32 bits of one Long. create
 * builds the packed value, and the getters unpack it with shifts and a mask.
 */
package com.app.hero.model

import com.app.hero.library.Flag

/**
 * 直播间信息
 *
 * - roomId: 32位，存储在高32位
 * - flag: 32位，直播状态和功能标志
 */
@JvmInline
value class Live private constructor(private val packedValue: Long) : RoomIdProvider {
    /**
     * 直播间ID（从高32位提取）
     */
    override val roomId: Int
        get() = (packedValue shr 32).toInt()

    /**
     * 状态标记（从低32位提取）
     */
    private val flag: Int
        get() = (packedValue and FLAG_MASK).toInt()

    /**
     * 是否在播
     */
    val isLive: Boolean
        get() = Flag(flag).checkFlags(FLAG_LIVE)

    /**
     * ytSupport = 是否支持YouTube
     */
    val ytSupport: Boolean
        get() = if (isLive) Flag(flag).checkFlags(FLAG_YOUTUBE) else false

    companion object {
        /**
         * Masks the low 32 bits, so that 0x700000003 yields flag 3 while shr 32 yields room 7.
         */
        private const val FLAG_MASK = 0xFFFFFFFFL

        // 标志常量
        private const val FLAG_NONE = 0x00000
        private const val FLAG_LIVE = 0x00001
        private const val FLAG_YOUTUBE = 0x00002

        /**
         * Holds room 0 with no flags, so it is neither live nor YouTube-capable.
         */
        private val NONE = Live(0L)

        /**
         * 获取空直播间
         */
        val none: Live get() = NONE

        /**
         * 创建 Live
         * @param roomId 房间 ID
         * @param isLive 是否在播（默认 true）
         * @param ytSupport 是否支持 YouTube（默认 false）
         */
        fun create(roomId: Int, isLive: Boolean = true, ytSupport: Boolean = false): Live {
            val flag = Flag(FLAG_NONE).addFlags(
                if (isLive) FLAG_LIVE else FLAG_NONE,
                if (ytSupport) FLAG_YOUTUBE else FLAG_NONE
            ).value
            // For room 7 that is live with YouTube, this gives (7 shl 32) or 3 = 0x700000003, and
            // the flag uses only bits 0 and 1, so the room half stays intact.
            val packed = (roomId.toLong() shl 32) or flag.toLong()
            return Live(packed)
        }
    }
}
