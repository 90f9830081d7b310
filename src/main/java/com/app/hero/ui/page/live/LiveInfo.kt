/*
 * Holds one live room's state as read from JSON through Gson's SerializedName keys, and turns raw
 * numeric and string flags into Boolean properties. Name, icon and announcement switch between
 * room and family values depending on whether roomType is Family. Several interface members are
 * supplied here: some combine a local flag with the interface's own default through
 * super<FlagSource>, and others read roomType's capability checks. The online-reward countdown
 * relies on a timestamp taken when the object is created, so it keeps counting down as long as one
 * instance is kept. The extension functions at the end are one-line aliases over existing
 * properties.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.AddSongAuth
import com.app.hero.model.ContentItem
import com.app.hero.model.CurrencyType
import com.app.hero.model.ErrorAwareModel
import com.app.hero.model.FlagSource
import com.app.hero.model.ChallengeType
import com.app.hero.model.Region
import com.app.hero.model.Reward
import com.app.hero.model.RoomIdProvider
import com.app.hero.model.LiveSetting
import com.app.hero.model.RoomMode
import com.app.hero.model.RoomTarget
import com.app.hero.model.UrlBuilder
import java.util.concurrent.TimeUnit
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key leaves the value shown here. The private Int?
 * flags are read only through the Boolean properties below, where any value other than 1,
 * including null, counts as off.
 */
data class LiveInfo(
    @SerializedName("id")
    override val roomId: Int = 0,
    @SerializedName("b")
    private val _roomName: String = "",
    @SerializedName("d")
    private val _roomIcon: String = "",
    @SerializedName("a")
    val creatorUserId: String = "",
    @SerializedName("c")
    private val creatorUserName: String = "",
    @SerializedName("l")
    val wsUrl: String = "",
    @SerializedName("u")
    val userName: String = "",
    @SerializedName("userLevel")
    private val userLevel: Int = 1,
    @SerializedName("userGender")
    val userGender: Int = 0,
    @SerializedName("ud")
    val systemMsg: String? = null,
    @SerializedName("lv")
    val levelVersion: Int = 0,
    @SerializedName("headDress")
    val decor: String? = null,
    @SerializedName("headDressUrl")
    val decorData: String? = null,
    @SerializedName("headDressType")
    val decorType: Int = 0,
    @SerializedName("showRule")
    private val _showRule: Int? = null,
    val ruleVersion: String? = null,
    @SerializedName("community_rule_time")
    val ruleTime: Int = 0,
    @SerializedName("a1")
    val managers: List<RoomManager> = listOf(),
    @SerializedName("myf")
    private val _favorite: Int? = null,
    @SerializedName("time")
    val time: Int = 0,
    @SerializedName("ch")
    private val supportChorus: Int? = null,
    @SerializedName("mh")
    val chorusMaxCount: Byte = 0,
    @SerializedName("s")
    private val lock: Int = 0,
    @SerializedName("g")
    val roomPassword: String = "",
    @SerializedName("i")
    val pay: Int = 0,
    @SerializedName("j")
    override val payType: CurrencyType = CurrencyType.Diamond,
    @SerializedName("k")
    override val payPrice: Long = 0,
    @SerializedName("h")
    private val vipType: Int = 0,
    private val ytSing: Int? = null,
    val youtubeSingAlert: String? = null,
    val maxSingClientTimeOut: Int? = null,
    @SerializedName("luckyStar")
    val luckyStarCheck: String? = null,
    val curRoomExp: Long = 0,
    val nextRoomExp: Long = 0,
    @SerializedName("aa")
    val curRoomLevel: Int = 1,
    @SerializedName("af")
    val giftMsg: String? = null,
    @SerializedName("aj")
    val roomType: RoomMode = RoomMode.Normal,
    val tipDiamond: Int = 10_000,
    val maxPayTripStr: String? = null,
    @SerializedName("aq")
    val honorDuration: Long? = null,
    @SerializedName("ar")
    private val _isHonor: Int? = null,
    private val menuiocn: String? = null,
    private val menuitem: List<RoomMenuItem>? = null,
    @SerializedName("y")
    val rankUrl: String = "",
    @SerializedName("al")
    val familyIdentity: Int = 0,
    @SerializedName("am")
    val familyId: String? = null,
    @SerializedName("an")
    private val familyName: String = "",
    @SerializedName("ao")
    private val familyIcon: String = "",
    @SerializedName("e")
    private val _roomAnnouncement: String? = null,
    @SerializedName("ap")
    private val familyAnnouncement: String? = null,
    @SerializedName("ak")
    val addSongAuth: AddSongAuth = AddSongAuth.All,
    val giftPackTitle: String? = null,
    @SerializedName("at")
    private val _isSetServer: Int? = null,
    @SerializedName("as")
    val serverType: Region = Region.ChineseMainland,
    private val isM: Int? = null,
    private val hostMic: Int? = null,
    @SerializedName("outM")
    private val lmExpiredTime: Int = 0,
    @SerializedName("eh")
    val carMsgFormat: String? = null,
    @SerializedName("car")
    val carInfo: CarInfo? = null,
    @SerializedName("uci")
    val userCarId: String? = null,
    @SerializedName("carv")
    val carSpTime: Long = 0,
    @SerializedName("cart")
    val carCurrTime: Long = 0,
    val effectFileUrl: String? = null,
    val effectFileVersion: Int? = null,
    override val dynamicImgUrl: String? = null,
    override val figureImgUrl: String? = null,
    override val dynamicImgType: Int? = null,
    @SerializedName("showTYpe")
    override val showType: Int? = null,
    @SerializedName("fs")
    override val figureShow: List<FigureShowItem>? = null,
    @SerializedName("fb")
    override val figureBackground: List<FigureBackgroundItem>? = null,
    val shareTip: String? = null,
    @SerializedName("q")
    val shareRoomContent: String? = null,
    @SerializedName("room_animation")
    val aniSwitch: AniSwitch = AniSwitch(),
    @SerializedName("ad_wait_time")
    val adWaitTime: Int = -1,
    val heartbeatTime: Float = 10.0f,
    @SerializedName("KStartBufTime")
    val startBufTime: Float = 0.5f,
    @SerializedName("room_decorate")
    val roomDecorate: RoomDecorate? = null,
    @SerializedName("ai")
    val addSongLen: Float = 0f,
    val uInfoCacheDur: Int = 600,
    // 在线奖赏
    @SerializedName("g1")
    private val showOnlineReward: Int? = null,
    @SerializedName("g2")
    private val curOnlineTime: Int = 0,
    @SerializedName("g3")
    private val targetOnlineTime: Int = 0,
    @SerializedName("g4")
    val onlineRewardUrl: String? = null,

    private val isUploadHonourUser: Int = 1,

    @SerializedName("fy")
    val msgRightCode: Int = 0,
    @SerializedName("fy_m")
    val msgRightCodeTrip: String? = null,

    //挑战模式
    @SerializedName("m")
    private val _challenge: Int = 0,
    //挑战模式下挑战结束倒计时
    @SerializedName("n")
    override val challengeTime: Int = 0,
    //获得多少礼物并求百分比
    @SerializedName("p")
    override val challengeValue: Int = 0,
    //挑战模式类型
    @SerializedName("t")
    override val challengeType: ChallengeType = ChallengeType.GiftPercent,
    val showActivityVersion: String? = null,

    private val utl: String? = null,
    private val fwl: Int? = null,
    private val fws: Int? = null,
    private val fwr: Int? = null,
    @SerializedName("ci")
    private val _checkBeginSingSong: Int? = null,
    @SerializedName("dsv")
    private val _dsv: Int? = null,
    private val ohr: Int? = null,
    @SerializedName("isLeadSinger")
    val superPublicGuidePlay: Int? = 1,
    /** The song car's prompt: which song it shows, when, how often and whether it is on. */
    val songSetting: SongSetting? = null,
    val danceTime: Long = 0,
    val danceInterval: Long = 0,
    /** The video player's options for pinned songs. */
    val playerOptions: String? = null,
    val settings: LiveSetting = LiveSetting(),
    // What the host sets beside the name, cover and password, and the gates before entering.
    val chatEnabled: Int = 1,
    val backgroundUrl: String = "",
    val theme: Int? = null,
    val defaultTheme: Int? = null,
    val giftEnabled: Int = 1,
    val noticeInfo: String? = null,
    val policyType: Int = 0,
    val policyAction: String? = null,
    val isFlagged: Boolean = false,
    val refreshDelay: Int = 0,
) : ErrorAwareModel(), RoomIdProvider, ContentItem,
    Reward, ImageProvider, FlagSource, ChallengeInfo {
    // Declared as a var in the class body rather than as a constructor parameter, so it takes part
    // in neither copy nor equals, and it starts at 0 until deserialization or a caller sets it.
    @SerializedName("o")
    override var code = 0

    // Taken once at construction and never updated; remainingOnlineSeconds subtracts it from the
    // current time to find how long this instance has existed.
    private val timestamp = System.currentTimeMillis()

    // The field may still be null after deserialization, so fall back to an empty string
    @SerializedName("error")
    override val message: String = ""
        get() = field ?: ""

    // Builds a new list on every read: a null menuitem gives an empty list, and each item is
    // copied with its menuUrl built from menuiocn and that item's menuId(), leaving the source
    // items unchanged.
    val localizedMenuItems: List<RoomMenuItem>
        get() = menuitem?.map {
            it.copy(menuUrl = UrlBuilder.join(menuiocn, it.menuId()))
        }.orEmpty()

    // 是否有VIP标识
    val hasVip: Boolean
        get() = vipType != 0

    // Either source turning the microphone on is enough: isM equal to 1, or the FlagSource default
    // returning true.
    override val isMicrophoneOn: Boolean
        get() = isM == 1 || super<FlagSource>.isMicrophoneOn

    // A family room returns familyAnnouncement even when it is null, with no fallback to the
    // room's own announcement.
    fun getAnnouncement(): String? {
        return if (isFamilyRoom)
            familyAnnouncement
        else
            _roomAnnouncement
    }

    // For a family room this returns familyIcon, whose default is an empty string, so the result
    // is only null when a non-family room has no icon.
    fun getIcon(): String? {
        return if (isFamilyRoom)
            familyIcon
        else
            _roomIcon
    }

    // Same Family check as getAnnouncement and getIcon; both name fields default to an empty
    // string, so the result is never null.
    fun getRoomName() = if (isFamilyRoom) familyName else _roomName

    override val isServerSet: Boolean
        get() = _isSetServer == 1

    // Drives the switch in getAnnouncement, getIcon and getRoomName; only RoomMode.Family counts.
    val isFamilyRoom: Boolean
        get() = roomType == RoomMode.Family

    val isFavorite: Boolean
        get() = _favorite == 1

    val isHonor: Boolean
        get() = _isHonor == 1

    // Reads only lock, not roomPassword, so a non-empty password with lock 0 still reports the
    // room as unlocked.
    val isLocked: Boolean
        get() = lock == 1

    // Unlike isMicrophoneOn, both sources must agree here: the FlagSource default and
    // supportChorus equal to 1.
    override val isChorusSupported: Boolean
        get() = super<FlagSource>.isChorusSupported && supportChorus == 1

    val isRuleOn: Boolean
        get() = _showRule == 1

    // Requires both a room mode that supportsPrivate() and hostMic equal to 1; a null hostMic
    // makes it false.
    override val isHostMicOn: Boolean
        get() = roomType.supportsPrivate() && hostMic == 1

    // Decided by roomType alone; no field of this instance can change it.
    override val isOpenRoom: Boolean
        get() = roomType.supportsNormal()

    override val isSpecialRoom: Boolean
        get() = roomType.supportsFamily()

    // Checks for exactly RoomMode.Private, while isHostMicOn asks roomType.supportsPrivate(), so
    // the two can differ for other modes.
    val isPrivateRoom: Boolean
        get() = roomType == RoomMode.Private

    override val isYtSingOn: Boolean
        get() = ytSing == 1 || super<FlagSource>.isYtSingOn

    // Any non-zero value counts, negatives included; challengeTime, challengeValue and
    // challengeType are passed through as received whether or not this is true.
    override val hasChallenge: Boolean
        get() = _challenge != 0

    val isCheckBeginSingSong: Boolean
        get() = _checkBeginSingSong == 1
    val isDsvOn: Boolean
        get() = _dsv == 1
    // Compared as a string, so only the exact text "1" enables it; null, "true" or " 1" do not.
    val isUtlEnabled: Boolean
        get() = "1" == utl
    override val isOhrOn: Boolean
        get() = ohr == 1

    val isFwrEnabled: Boolean
        get() = fwr == 1
    val isFwsEnabled: Boolean
        get() = fws == 1
    val isFwlEnabled: Boolean
        get() = fwl == 1


    // isUploadHonourUser defaults to 1, so unlike most flags here this one is on when the key is
    // absent.
    val isHonourUploadUser: Boolean
        get() = 1 == isUploadHonourUser

    // familyId is passed as received and may be null when the room has none.
    override fun toRoomKey(): RoomTarget = RoomTarget.Room(roomId, familyId)

    // The room's head dress stands for the content item's fields.
    override val title2: String? get() = decor
    override val description2: String? get() = decorData
    // decorType is a non-null Int with default 0, so status is never null even though its type
    // allows it.
    override val status: Int? get() = decorType

    // Gives 0 when roomDecorate is null; decorateBadge below follows the same rule.
    val decorateFrame: Int
        get() = roomDecorate?.frame() ?: 0

    val decorateBadge: Int
        get() = roomDecorate?.badge() ?: 0

    // Only decides whether the reward is shown; remainingOnlineSeconds is computed either way.
    val isShowOnlineReward: Boolean
        get() = showOnlineReward == 1

    /**
     * 在线奖赏倒计时
     */
    val remainingOnlineSeconds: Long
        get() {
            // Milliseconds elapsed since this instance was created, not since the server filled
            // curOnlineTime.
            val offset = System.currentTimeMillis() - timestamp
            // The server's remaining time minus whole seconds elapsed; toSeconds truncates, so 30
            // 999 ms counts as 30. Example: target 600, current 100, 30 500 ms elapsed gives 600 −
            // 100 − 30 = 470. Nothing clamps the result, so it goes negative after the target
            // passes, for example −100 after 600 seconds.
            return targetOnlineTime - curOnlineTime - TimeUnit.MILLISECONDS.toSeconds(offset)
        }

    // Compares user ids with exact string equality; an empty managers list gives false, and
    // duplicate entries change nothing.
    fun isManager(usrId: String): Boolean {
        var isInclude = false
        managers.forEach {
            if (it.userId == usrId) {
                isInclude = true
                // Only ends this lambda call, so forEach still visits the remaining managers; the
                // result is unaffected because isInclude is never reset to false.
                return@forEach
            }
        }
        return isInclude
    }

    val isSongPending: Boolean
        get() = false
}

/** The song car's prompt settings. */
data class SongSetting(val id: Int = 0, val time: Long = 0, val interval: Long = 0, val enabled: Boolean = false)

/** How long a boost keeps a song on top. */
fun LiveInfo.getSingSection(): Long? = honorDuration

/** Whether boosts in this room carry the booster's honour name. */
fun LiveInfo.isHonorName(): Boolean = isHonor

/** The room the report names: its kind. */
fun LiveInfo.roomMode(): Int = roomType.value

/** Songs ordered in open rooms are counted. */
fun LiveInfo.shouldLogSongAdd(): Boolean = !isPrivateRoom

/** A room that checks singers before they sing confirms the host's pick with the backend. */
fun LiveInfo.canSpecifyDirectly(): Boolean = isCheckBeginSingSong

/** A room the user is in. */
fun LiveInfo.isActive(): Boolean = roomId > 0

/**
 * Returns creatorUserId unchanged, which is an empty string when the key was missing.
 */
fun LiveInfo.ownerId(): String = creatorUserId
