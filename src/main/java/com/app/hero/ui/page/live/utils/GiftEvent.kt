/*
 * Read-only view of a room message's gift, animation, sound and car fields, with a hook that
 * parses the message's other content into room models; the factory function below builds one as a
 * LiveMessage, turning the member id into the string sendUserId.
 */
package com.app.hero.ui.page.live.utils

/**
 * A room message's gift and car fields, and its typed payload.
 */
interface GiftEvent {
    /**
     * Every gift and car field is nullable, so readers must treat null as absent rather than as
     * zero.
     */
    val giftId: Int?
    val giftName: String?
    val giftCount: Int?
    val giftTime: Int?
    val giftBuyType: Int?
    val giftUrl: String?
    val giftAnimId: Int?
    val giftAnimType: Int?
    val giftAnimVersion: Int?
    val giftAnimDataUrl: String?
    val giftAnimHaveLight: Int?
    val giftSoundUrl: String?
    val giftSoundVersion: Int?
    val giftWidth: Int?
    val giftHeight: Int?
    val giftFrame: String?
    val carUrl: String?
    val carName: String?
    val carId: String?
    val drivingCarId: String?

    fun parseOtherMsgContent(): LiveRoomModels?
}

/** An item that a member's message leaves in the room: its sender and its content. */
fun GiftEvent(userId: Long, content: String?): GiftEvent = LiveMessage(sendUserId = userId.toString(), content = content)
