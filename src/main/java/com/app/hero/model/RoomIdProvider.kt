package com.app.hero.model

/**
 * 提供房间 ID 的接口
 */
interface RoomIdProvider {
    /**
     * 房间 ID
     */
    val roomId: Int

    fun toRoomKey(): RoomTarget = RoomTarget.Room(roomId, null)
}
