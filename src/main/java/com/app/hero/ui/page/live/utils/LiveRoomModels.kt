/*
 * Holds the room's JSON payload models, each a member of the sealed LiveRoomModels, with Gson
 * SerializedName keys naming the wire fields. Some models also serve shared room interfaces by
 * mapping their own fields onto them: GiftInfo as a RoomSongSource, LuckyBubble as RoomUserStats
 * and Burst as a LiveItem. GiftInfo, RoomDecorateBg and ExtraBuilder turn themselves back into a
 * JsonElement through LiveRoomJson, which keeps that conversion in one place.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.toJsonTree
import com.google.gson.JsonElement
import gift.GiftMessage
import com.google.gson.annotations.SerializedName

sealed interface LiveRoomModels {

  data class GiftInfo(
    @SerializedName("isTryGift") val isTryGift: Int? = null,
    @SerializedName("giftMsg") val giftMsg: GiftMessage? = null
  ) : LiveRoomModels, RoomSongSource {
    /**
     * The song source is the gift message itself, so it is null whenever giftMsg is.
     */
    override val source: GiftMessage?
      get() = giftMsg

    fun toJsonElement(): JsonElement {
      return LiveRoomJson.toJsonElement(this)
    }

    override fun toString(): String {
      // Replaces the data class default so the text starts with "Gift(" rather than the class
      // name.
      return "Gift(isTryGift=$isTryGift, giftMsg=$giftMsg)"
    }
  }


  /**
   * Not a data class: each RoomUserStats property returns one private bubble field, and equals,
   * hashCode and toString are written by hand over those getters.
   */
  class LuckyBubble constructor(
    @SerializedName("a") private val bubbleId: Int? = null,
    @SerializedName("g") private val bubbleType: Int? = null,
    @SerializedName("b") private val bubbleShowTime: Float? = null,
    @SerializedName("c") private val bubbleShowAnime: Int? = null,
    @SerializedName("d") private val bubbleShowSND: Int? = null,
    @SerializedName("f") private val bubbleTouchAnime: Int? = null,
    @SerializedName("e") private val bubbleTouchSND: Int? = null,
  ) : LiveRoomModels, RoomUserStats {
    override val coins: Int?
      get() = bubbleId

    override val levelRank: Int?
      get() = bubbleType

    override val score: Float?
      get() = bubbleShowTime

    override val titleId: Int?
      get() = bubbleShowAnime

    override val giftCount: Int?
      get() = bubbleShowSND

    override val seatCount: Int?
      get() = bubbleTouchAnime

    override val fansCount: Int?
      get() = bubbleTouchSND

    /**
     * Two bubbles are equal only when all seven mapped values match, nulls included.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is LuckyBubble) return false
      if (coins != other.coins) return false
      if (levelRank != other.levelRank) return false
      // boxed comparison: NaN equals NaN, 0.0 differs from -0.0
      if (score as Any? != other.score as Any?) return false
      if (titleId != other.titleId) return false
      if (giftCount != other.giftCount) return false
      if (seatCount != other.seatCount) return false
      if (fansCount != other.fansCount) return false
      return true
    }

    override fun hashCode(): Int {
      // A null counts as 0, so an all-null bubble hashes to 0, and coins = 1 with the rest null
      // gives 1 × 31^6 = 887503681; score uses the boxed Float hash to agree with the boxed
      // comparison in equals.
      var result = coins ?: 0
      result = 31 * result + (levelRank ?: 0)
      result = 31 * result + (score?.hashCode() ?: 0)
      result = 31 * result + (titleId ?: 0)
      result = 31 * result + (giftCount ?: 0)
      result = 31 * result + (seatCount ?: 0)
      result = 31 * result + (fansCount ?: 0)
      return result
    }

    override fun toString(): String {
      // Prints the bubble field names, but reads the values through the RoomUserStats getters.
      return "LuckyBubble(bubbleId=$coins, bubbleType=$levelRank, bubbleShowTime=$score, " +
        "bubbleShowAnime=$titleId, bubbleShowSND=$giftCount, " +
        "bubbleTouchAnime=$seatCount, bubbleTouchSND=$fansCount)"
    }
  }

  data class Burst(
    @SerializedName("type") override val type: Int? = null,
    @SerializedName("a") val burstId: Int? = null,
    @SerializedName("b") val burstVersion: Int? = null,
    @SerializedName("c") val burstUrl: String? = null,
    @SerializedName("d") override val burstPicUrl: String? = null,
    @SerializedName("e") override val burstPassword: String? = null,
    @SerializedName("f") override val burstShowRule: Int? = 0,
    @SerializedName("g") private val _isSupportTouch: Int? = 0,
    @SerializedName("h") override val webParam: String? = null,
  ) : LiveRoomModels, LiveItem {
    override val url: String
      get() = burstUrl ?: ""

    /**
     * Only an exact 1 enables touch; null, 0 or any other value reads as false.
     */
    override val isSupportTouch: Boolean
      get() = _isSupportTouch == 1

    override val version: Int
      get() = burstVersion ?: 0

    /**
     * Stays null until bind stores a value; it is not part of the constructor, so equals and
     * hashCode ignore it.
     */
    override var showBurstInfo: Any? = null

    /**
     * Recomputed from the current burst on every read.
     */
    override val key: String
      get() = LiveItem.LiveItemHelper.describe(this)

    // A burst shows its picture and password; its payload is the burst itself.
    override fun bind(value: Any) {
      showBurstInfo = value
    }
    override val label: String get() = burstPassword.orEmpty()
    override val name: String get() = burstPicUrl.orEmpty()
    override val description: String get() = webParam.orEmpty()
    override val priority: Int? get() = burstShowRule
    override val isLocked: Boolean get() = false
    override val payload: Any get() = this

  }

  /**
   * Through the secondary constructor, bgId is always 0 and url takes localUrl, falling back to
   * originUrl when localUrl is null.
   */
  data class RoomDecorateBg(
    @SerializedName("bgId") private val bgId: Int = 0,
    @SerializedName("url") val url: String = "",
    @SerializedName("maskAlpha") val maskAlpha: Int = 0
  ) : LiveRoomModels {
    /** The background the room sets: shown from its local URL, with its mask. */
    constructor(originUrl: String, localUrl: String?, alpha: Int) : this(0, localUrl ?: originUrl, alpha)

    fun toJsonElement(): JsonElement {
      return LiveRoomJson.toJsonElement(this)
    }
  }

  /**
   * The type key is private, so only lvIntro and lvIconUrl are readable; no PayloadKind member is
   * overridden here.
   */
  data class LiveRoomLevelUp(
    @SerializedName("type") private val type: Int = 0,
    @SerializedName("a") val lvIntro: String = "",
    @SerializedName("b") val lvIconUrl: String = ""
  ) : LiveRoomModels, PayloadKind


  /** What a gift message carries beside the gift: the sender's balance after it. */
  data class ExtraBuilder(@SerializedName("balance") val balance: Long = 0) : LiveRoomModels {
    fun toJsonElement(): JsonElement {
      return LiveRoomJson.toJsonElement(this)
    }
  }

  /**
   * Every toJsonElement in these models delegates here, so a change to the conversion applies to
   * all of them.
   */
  object LiveRoomJson {
    fun toJsonElement(source: LiveRoomModels): JsonElement {
      return source.toJsonTree()
    }

  }
}
