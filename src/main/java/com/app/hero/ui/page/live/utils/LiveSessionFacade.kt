/*
 * Forwards live-room calls to the OkeLiveSdk companion and exposes three fixed message flags, both
 * as Flag objects and as Int values. Nothing is cached here: each call, including the roomId
 * getter, asks the sdk at the moment it is made.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.library.Flag
import com.app.hero.ui.page.live.LevelItem

object LiveSessionFacade : LiveRoomApi2 {
    private val FLAG_A = Flag(0x01)   // 0000 0001
    private val FLAG_B = Flag(0x02)   // 0000 0010
    /**
     * 0x01 or 0x02 gives 0x03, so flagAB, defaultFlag and getFlagAB() all carry 3.
     */
    private val FLAG_AB = Flag(FLAG_A.value or FLAG_B.value) // 组合
    private val sdk = OkeLiveSdk.Companion
    override fun updateBlockState(userId: String, addOrDel: Boolean) {
        sdk.updateBlockState(userId, addOrDel)
    }

    override fun getLiveUser(usrId: String): UserRole {
        return sdk.getLiveUser(usrId)
    }

    override fun getLevelInfo(level: Int): LevelItem {
        return sdk.getLevelInfo(level)
    }

    override fun sendLiveMsg(msg: LiveMessage, flag: Int, vararg tgtIds: Long) {
        sdk.sendLiveMsg(msg, flag, *tgtIds)
    }
    override fun getLevelInfoByIcon(levelIcon: String): LevelItem = sdk.getLevelInfoByIcon(levelIcon)

    override fun isMuted(userId: String): Boolean {
        return sdk.isMuted(userId)
    }

    /**
     * JvmName is needed because the default getter name would clash with getRoomId() on the JVM.
     */
    @get:JvmName("roomIdValue")
    val roomId: Int get() = getRoomId()

    override fun getRoomId(): Int {
        return sdk.getRoomId()
    }
    override fun isSelfOnMic(): Boolean {
        return sdk.isSelfOnMic()
    }

    /** The flags as the senders pass them. */
    @get:JvmName("flagAValue")
    val flagA: Int get() = FLAG_A.value

    @get:JvmName("flagABValue")
    val flagAB: Int get() = FLAG_AB.value

    @get:JvmName("flagBValue")
    val flagB: Int get() = FLAG_B.value

    val defaultFlag: Int get() = FLAG_AB.value

    /**
     * Same as sendLiveMsg; the spread passes tgtIds on as varargs rather than as one array
     * argument.
     */
    fun sendMessage(msg: LiveMessage, flag: Int, vararg tgtIds: Long) = sendLiveMsg(msg, flag, *tgtIds)

    /** The flag a message received from the room is processed with. */
    fun nextFlag(): Flag = Flag(LiveMsgFlag.IGNORE_SELF)

    fun getFlagA(): Flag {
        return FLAG_A
    }

    fun getFlagB(): Flag {
        return FLAG_B
    }

    fun getFlagAB(): Flag {
        return FLAG_AB
    }

    fun getCurrentState(): UserRole {
        return sdk.getCurrentUser()
    }

    /**
     * Returns whatever the sdk's getUserIndex gives for uid.
     */
    fun getUserLevel(uid: Long): Int {
        return sdk.getUserIndex(uid)
    }

}
