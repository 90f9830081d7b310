/*
 * Models one live-room chat or effect message: Gson fills it from the server's JSON, or the
 * secondary constructor builds it under sender-side names. The type and the effect type decide two
 * things. One is how the opaque otherMsgElement is decoded into a LiveRoomModels payload, which is
 * cached on the instance after the first successful decode. The other is which users may see the
 * message. Whether the logged-in user sent or received the message is always checked through
 * ServerClock, and that check drives private-chat visibility and the choice of the other party's
 * id. Read-only aliases expose the same fields under the names that other room code reads.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import com.app.hero.model.EffectType
import com.app.hero.model.MessageType
import com.app.hero.model.TextInfo
import com.app.hero.model.getGson
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose as JsonExclude
import com.google.gson.annotations.SerializedName
import logging.LiveLog

/**
 * Every primary parameter has a default, so Kotlin also emits a no-argument constructor. Gson can
 * start from it, so keys absent from the JSON keep these defaults, for example type UNKNOWN,
 * songId "-1" and isOriginal true.
 */
data class LiveMessage(
    @SerializedName("type") val type: MessageType = MessageType.UNKNOWN,// 消息类型
    @SerializedName("appPlatform") val appPlatform: String? = null,
    @SerializedName("appVersion") val appVersion: String? = null,
    @SerializedName("msgId") val msgId: String? = null,
    @SerializedName("msgContent") val content: String? = null,// 消息内容
    val serverMsgType: EffectType = EffectType.None,// 为 None 的消息类型较多，具体通过 type 处理
    @SerializedName("keyArrays") val keyArrays: List<String>? = null,
    @SerializedName("keyColorArrays") val keyColorArrays: List<String>? = null,
    @SerializedName("linkKeyArrays") val keyLinkArrays: List<String>? = null,
    @SerializedName("userlvArrays") val levelArrays: List<String>? = null,
    @SerializedName("sendUserId") val sendUserId: String? = null, //发送消息的用户id
    @SerializedName("sendUserName") val sendUserName: String? = null,
    @SerializedName("sendUserHeadUrl") var sendUserIcon: String? = null,
    @SerializedName("userId") val rcvUserId: String? = null, //接收消息的用户id
    @SerializedName("revUserName") val rcvUserName: String? = null,
    @SerializedName("songId") val songId: String? = "-1",
    override val giftId: Int? = null,
    override val giftName: String? = null,
    override val giftCount: Int? = null,
    override val giftTime: Int? = null,
    override val giftBuyType: Int? = null,
    override val giftUrl: String? = null,
    override val giftAnimId: Int? = null,
    override val giftAnimType: Int? = null,
    override val giftAnimVersion: Int? = null,
    override val giftAnimDataUrl: String? = null,
    override val giftAnimHaveLight: Int? = null,
    @SerializedName("soundUrl") override val giftSoundUrl: String? = null,
    @SerializedName("soundVersion") override val giftSoundVersion: Int? = null,
    @SerializedName("imageWidth") override val giftWidth: Int? = null,
    @SerializedName("imageHeight") override val giftHeight: Int? = null,
    override val giftFrame: String? = null,
    @SerializedName("otherMsgContent") val otherMsgElement: JsonElement? = null,// 具体内容在 parseOtherMsgContent()
    @SerializedName("currUserCarImgUrl") override val carUrl: String? = null,
    @SerializedName("currUserCarName") override val carName: String? = null,
    @SerializedName("currUserCarId") override val carId: String? = null,
    @SerializedName("currUserDrivingCarId") override val drivingCarId: String? = null,
    @SerializedName("currUserCarISSelf") val isSelfCar: String? = null,
    val singTime: Int? = null,
    val pStatus: Int? = null,
    val msgKey: String? = null,
    @SerializedName("msg_showValue") val showMsg: Int? = null,
    val newCarMsg: Int? = null,
    val medal: String? = null,
    val badge: String? = null,
    val bubble: String? = null,
    val isOriginal: Boolean = true,
) : GiftEvent, TextInfo {
    /** A notice is shown to the room as a toast too. */
    val toast: String? get() = content.takeIf { type == MessageType.SYSTEM }


    /**
     * A message as the room's senders build it, under the names they give its fields: the sender's
     * platform and version, the highlighted names with their tags, ids and icons, the car shown
     * as carUrl / carId / drivingCarId, and whether its notice shows (useSpecialEffects 0).
     */
    constructor(
        messageType: MessageType,
        text: String? = null,
        userNames: List<String>? = null,
        subtitles: List<String>? = null,
        userIds: List<String>? = null,
        userIcons: List<String>? = null,
        userAvatar: String? = null,
        senderId: String? = null,
        senderName: String? = null,
        senderUserId: String? = null,
        senderUserName: String? = null,
        receiverUserId: String? = null,
        receiverUserName: String? = null,
        prompt: String? = null,
        description: String? = null,
        carName: String? = null,
        carImage: String? = null,
        carStar: String? = null,
        isSelfCar: String? = null,
        gleamTimes: Int? = null,
        useSpecialEffects: Int? = null,
        extra: JsonElement? = null,
        giftId: Int? = null,
        giftName: String? = null,
        giftCount: Int? = null,
        giftBuyType: Int? = null,
        giftWidth: Int? = null,
        giftHeight: Int? = null,
        giftAnimId: Int? = null,
        giftAnimType: Int? = null,
        giftAnimVersion: Int? = null,
        giftAnimUrl: String? = null,
        giftAnimData: String? = null,
        giftSoundUrl: String? = null,
        giftSoundVersion: Int? = null,
        giftFrame: String? = null,
        currencyType: Int? = null,
        currency: String? = null,
    ) : this(
        type = messageType, appPlatform = senderId, appVersion = senderName, content = text,
        keyArrays = userNames, keyColorArrays = subtitles, keyLinkArrays = userIds, levelArrays = userIcons,
        sendUserId = senderUserId, sendUserName = senderUserName, sendUserIcon = userAvatar,
        rcvUserId = receiverUserId, rcvUserName = receiverUserName, giftId = giftId, giftName = giftName,
        giftCount = giftCount, giftBuyType = giftBuyType, giftUrl = giftAnimUrl, giftAnimId = giftAnimId,
        giftAnimType = giftAnimType, giftAnimVersion = giftAnimVersion, giftAnimDataUrl = giftAnimData,
        giftSoundUrl = giftSoundUrl, giftSoundVersion = giftSoundVersion, giftWidth = giftWidth,
        giftHeight = giftHeight, giftFrame = giftFrame, otherMsgElement = extra, carUrl = description,
        carName = carName, carId = carImage, drivingCarId = carStar, isSelfCar = isSelfCar, msgKey = prompt,
        showMsg = useSpecialEffects,
    )

    // Holds the decoded payload so later calls skip the Gson pass. Because it is declared in the
    // body and not the primary constructor, it takes no part in equals, hashCode or copy, and a
    // copied message starts with an empty cache. Expose with both flags false keeps Gson from
    // reading or writing it only when getGson enables Expose-based exclusion.
    @JsonExclude(serialize = false, deserialize = false)
    private var otherMsgContent: LiveRoomModels? = null

    // Burst effects are checked first, so they are shown even when their type would fall to the
    // false branch.
    fun isVisibleTo(loginId: String): Boolean {
        if (serverMsgType == EffectType.Burst) return true
        return when(type) {
            MessageType.TEXT, MessageType.PRIORITY, MessageType.SYSTEM, MessageType.CAR -> true
            MessageType.GIFT -> {
                // A payload that is missing, fails to parse or is not a RoomSongSource leaves gift
                // null, and the message is then visible to everyone.
                val gift = (parseOtherMsgContent() as? RoomSongSource)?.source
                // visibleTo 为空时所有人可见；为 "0" 时不可见；否则仅对列表中的用户可见
                if (gift == null || gift.visibleTo.isNullOrEmpty()) {
                    true
                } else {
                    // Matching is on whole ids, so with visibleTo "12|34", login "34" passes and
                    // "3" fails. The "0" test comes first because splitting "0" gives ["0"], which
                    // a loginId of "0" would otherwise match.
                    gift.visibleTo != "0" && loginId in gift.visibleTo.split("|")
                }
            }
            // This branch ignores loginId and shows the message only when the logged-in user is
            // its sender or receiver.
            MessageType.PRIVATE_CHAT -> isUserInvolved()
            else -> false
        }
    }

    // The result is found by checking the cache, then returning null when there is no element,
    // then choosing a target class by serverMsgType and, for None, by type.
    override fun parseOtherMsgContent(): LiveRoomModels? {
        if (otherMsgContent != null) return otherMsgContent
        val elem = otherMsgElement ?: return null
        val content = when(serverMsgType) {
            // TEXT and LEVEL_UP share the LiveRoomLevelUp shape, so a text message can also carry
            // level-up data.
            EffectType.None -> when(type) { // 多条业务通过此解析
                // Each branch turns a Gson failure into a debug log and a null result, so
                // malformed server JSON never throws out of this method.
                MessageType.ROOM_DECORATE_BG -> runCatching<LiveRoomModels.RoomDecorateBg> {
                    getGson().fromJson(elem, LiveRoomModels.RoomDecorateBg::class.java)
                }.onFailure { LiveLog.d(it, "fromJsonTSafely") }.getOrNull()
                MessageType.TEXT, MessageType.LEVEL_UP -> runCatching<LiveRoomModels.LiveRoomLevelUp> {
                    getGson().fromJson(elem, LiveRoomModels.LiveRoomLevelUp::class.java)
                }.onFailure { LiveLog.d(it, "fromJsonTSafely") }.getOrNull()
                MessageType.GIFT -> runCatching<LiveRoomModels.GiftInfo> {
                    getGson().fromJson(elem, LiveRoomModels.GiftInfo::class.java)
                }.onFailure { LiveLog.d(it, "fromJsonTSafely") }.getOrNull()
                else -> null
            }

            // For LuckBubble and Burst the effect type alone picks the class, whatever the message
            // type is.
            EffectType.LuckBubble -> runCatching<LiveRoomModels.LuckyBubble> {
                getGson().fromJson(elem, LiveRoomModels.LuckyBubble::class.java)
            }.onFailure { LiveLog.d(it, "fromJsonTSafely") }.getOrNull()
            EffectType.Burst -> runCatching<LiveRoomModels.Burst> {
                getGson().fromJson(elem, LiveRoomModels.Burst::class.java)
            }.onFailure { LiveLog.d(it, "fromJsonTSafely") }.getOrNull()
            else -> null
        }

        // Only successful decodes are cached, so a null or failed parse is tried again on every
        // later call, including each read of payload.
        if (content != null) otherMsgContent = content
        return content
    }

    /**
     * 对方用户的id：自己是发送者时取接收者，否则取发送者，为空时返回 "0"
     */
    fun getTargetUserId(): String {
        // If the logged-in user sent the message, the other party is the receiver; otherwise it is
        // the sender. A message the user sent with no rcvUserId yields "0".
        return when {
            hasSendUser() -> rcvUserId
            else -> sendUserId
        } ?: "0"
    }

    // The names the room's router and chat store read these fields under.
    val isSelf: Boolean get() = hasSendUser()
    // These are plain aliases of constructor fields and add no state of their own.
    val messageType: MessageType get() = type
    val effectType: EffectType get() = serverMsgType
    val text: String? get() = content
    val userId: String? get() = sendUserId
    val status: Int? get() = pStatus
    // Each read goes through parseOtherMsgContent and is served from the cache after the first
    // successful decode.
    val payload: LiveRoomModels? get() = parseOtherMsgContent()
    val spanTexts: List<String>? get() = keyArrays
    val spanColors: List<String>? get() = keyColorArrays
    val spanData: List<String>? get() = keyLinkArrays
    val avatar: String? get() = sendUserIcon

    /** Messages reach the router as they arrive; stored ones are read from the database. */
    val isRealtime: Boolean get() = true

    /** Whether the private-chat tip names both the sender and the receiver. */
    val hasBothNames: Boolean get() = (keyArrays?.size ?: 0) >= 2

    /** Whether its sender sees it at once, as the room's members see it. */
    fun showLocal(): Boolean = isVisibleTo(ServerClock.localUid.toString())

    // A serialization error gives null instead of throwing, so callers must handle a missing JSON
    // string.
    fun toJson(): String? = runCatching { getGson().toJson(this) }.getOrNull()

    /** Whether the user is one of those the message names. */
    fun mentions(userId: String): Boolean = keyLinkArrays?.contains(userId) == true

    // True for messages the logged-in user either sent or received.
    fun isUserInvolved(): Boolean = hasSendUser() || hasRcvUser()
    // A null rcvUserId is passed as is, and ServerClock.isLoginUser decides the result.
    fun hasRcvUser() = ServerClock.isLoginUser(rcvUserId)
    fun hasSendUser() = ServerClock.isLoginUser(sendUserId)
}
