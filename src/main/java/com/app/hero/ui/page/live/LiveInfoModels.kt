/*
 * Holds the room-info models that Gson fills from the backend, plus two interfaces for a room's
 * images and its challenge. Their SerializedName keys map short or reserved JSON names onto
 * fields. Several models keep a field private and expose it through a plain getter.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ChallengeType
import com.app.hero.ui.page.live.utils.LiveRoomModels
import com.google.gson.annotations.SerializedName

/** A room's figure-show images: the dynamic background and the figure. */
interface ImageProvider {
    val dynamicImgUrl: String?
    val figureImgUrl: String?
    val dynamicImgType: Int?
    val showType: Int?
    val figureShow: List<FigureShowItem>?
    val figureBackground: List<FigureBackgroundItem>?
}

/** A room's challenge: its type, its countdown and the value to reach. */
interface ChallengeInfo {
    val challengeTime: Int
    val challengeValue: Int
    val challengeType: ChallengeType
    val hasChallenge: Boolean
}

/** The value the challenge is to reach. */
val ChallengeInfo.target: Int get() = challengeValue

/**
 * Both item types default to id 0 and an empty url when built without values.
 */
data class FigureShowItem(val id: Int = 0, val url: String = "")

data class FigureBackgroundItem(val id: Int = 0, val url: String = "")

/** The room's animation switch; 1 is on. */
data class AniSwitch(@SerializedName("switch") private val value: Int = 1) {
    /**
     * Any value but 1 counts as off, so 0 or 2 both give false; 1 is also the default when built
     * without a value.
     */
    fun isOn(): Boolean = value == 1
}

/** The room's decoration: its background, frame and badge. */
data class RoomDecorate(
    @SerializedName("bg") val backgroundInfo: LiveRoomModels.RoomDecorateBg? = null,
    @SerializedName("frame") private val frameId: Int = 0,
    @SerializedName("badge") private val badgeId: Int = 0,
) {
    /**
     * Both fall back to 0 when built without a value.
     */
    fun frame(): Int = frameId
    fun badge(): Int = badgeId
}

/** The car a user drives into the room. */
data class CarInfo(val name: String? = null, val effect: String? = null, val icon: String? = null)

/** An item of the room's menu; menuUrl is built from the menu's icon base. */
data class RoomMenuItem(@SerializedName("id") private val id: String = "", val name: String = "", val menuUrl: String? = null) {
    fun menuId(): String = id
}

/** One of the room's managers. */
data class RoomManager(@SerializedName("a") val userId: String = "")

/** One live level of the level config: its number, its icon and its picture. */
data class LevelItem(
    val level: Int = 0,
    val icon: String = "",
    val url: String = "",
    val name: String = "",
    val nameColor: String = "",
    val minScore: Int = 0,
    val bgUrl: String = "",
    val frameUrl: String = "",
    val effectUrl: String = "",
) {
    /**
     * These return the same values as level and icon, under the names other code reads.
     */
    val levelId: Int get() = level
    val iconUrl: String get() = icon

    companion object {
        /** What an icon that no level has finds. */
        fun empty() = LevelItem()

        /** What a level that the config lacks gets. */
        fun default() = LevelItem(level = 1)
    }
}
