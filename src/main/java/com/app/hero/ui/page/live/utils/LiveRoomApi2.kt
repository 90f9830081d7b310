/*
 * Declares room operations: room id, mic and mute state, user and level lookups, message sending
 * and block updates.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LevelItem

interface LiveRoomApi2 {
    fun getRoomId(): Int
    fun isSelfOnMic(): Boolean
    fun getLiveUser(usrId: String): UserRole
    fun getLevelInfoByIcon(levelIcon: String): LevelItem
    fun getLevelInfo(level: Int): LevelItem
    /**
     * tgtIds is vararg, so callers may pass none.
     */
    fun sendLiveMsg(msg: LiveMessage, flag: Int = LiveSessionFacade.flagAB, vararg tgtIds: Long)
    fun isMuted(userId: String): Boolean
    fun updateBlockState(userId: String, addOrDel: Boolean)
}
