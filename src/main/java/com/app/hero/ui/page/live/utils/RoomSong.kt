/*
 * Holds one entry of a live room's song queue and exposes it as a LiveSong. It is read from and
 * written to JSON with Gson under the serialized names, or built in code from a Track, a SongItem
 * and optional ImageInfo through the secondary constructor. Nullable private fields are turned
 * into non-null values by the overriding getters. Equality and hashing rest on iid alone.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.HostType
import com.app.hero.model.LiveSong
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.model.SongMode
import com.app.hero.model.Track
import model.ImageInfo
import com.google.gson.annotations.SerializedName

/**
 * iid and uid are transient, so Gson neither writes nor reads them and they keep the values given
 * in code.
 */
data class RoomSong(
    @Transient override val iid: Long = 0,
    @Transient override val uid: Long = 0,
    @SerializedName("song_id") override val songId : String = "0",

    @SerializedName("songName") override val songName: String = "",

    @SerializedName("singer") override val songArtist: String = "",

    @SerializedName("liveUserSex") override val userGender: Int = 0,

    @SerializedName("liveUserName") override val userName: String = "",

    @SerializedName("liveUserIcon") override val userAvatar: String = "",

    @SerializedName("liveUserklv") override val userLevel: Int = 1,

    @SerializedName("songLrcType") override val lrcType: Int = 4,

    @SerializedName("queueSingType") override val micType: HostType = HostType.Normal,

    @SerializedName("songSingType") override val singType: SongMode = SongMode.Normal,

    @SerializedName("songTime") override val songTime: Float = 0f,

    @SerializedName("songSourceType") override val songType: Int = 0,

    private val timeDifference: Float? = null,

    private val videoIdStr: String? = null,

    private val isBackUpsSong: Int? = null,

    @SerializedName("songTrackType") val songChannelType : Int? = null,

    override val fashionShowImageUrl : String? = null,

    override val fashionShowBgUrl : String? = null,

    override val fashionShowBgPlayId : Int? = null,

    override val fashionShowBgIsCoverShow : Boolean? = null,

    @SerializedName("m") val songMode : Int? = null,

    val song : String? = null,

    val isLmSong : Int? = null,

    val live : Int? = null,

    override val speechP: String? = null,

    override val isOrgSongOpen: Boolean = false,

    override val questionWebZipUrl: String? = null,

    override val questionWebZipVersion: Int = 0,

    override val songFileVersion: Int = 0,

    @SerializedName("recommend")
    override val questionGates: String? = null,

    override val specifyTip: String? = null,
) : LiveSong {


    // Sets iid and uid to zero and passes the first fourteen values by position. Fields that only
    // SongLive carries are read through safe casts, so a plain SongItem leaves them null, false or
    // 0. fashionShowBgIsCoverShow is true only when showType is 2; with no ImageInfo it becomes
    // false, not null. songMode is always 0 here.
    constructor(
        user: Track,
        item: SongItem,
        singType: SongMode,
        micType: HostType,
        songTime: Float,
        figureShow: ImageInfo?
    ) : this(
        0,
        0L,
        item.songId.toString(),
        item.songName,
        item.songArtist,
        user.level,
        user.userName,
        user.userAvatar,
        user.count,
        item.lrcType,
        micType,
        singType,
        songTime,
        item.songType,
        timeDifference = item.timeOffset,
        videoIdStr = item.videoUrl,
        isBackUpsSong = item.backupSongFlag,
        songChannelType = (item as?SongLive)?.songChannelType,
        fashionShowImageUrl = figureShow?.imageUrl,
        fashionShowBgUrl = figureShow?.dynamicImgUrl,
        fashionShowBgPlayId = figureShow?.dynamicImgType,
        fashionShowBgIsCoverShow = figureShow?.showType == 2,
        songMode = 0,
        speechP = (item as?SongLive)?.speechP,
        isOrgSongOpen = (item as?SongLive)?.isOrgSongOpen ?: false,
        questionWebZipUrl = (item as?SongLive)?.questionWebZipUrl,
        questionWebZipVersion = (item as?SongLive)?.questionWebZipVersion ?: 0,
        songFileVersion = (item as?SongLive)?.songFileVersion ?: 0,
        questionGates = (item as?SongLive)?.questionGates,
        specifyTip = (item as?SongLive)?.specifyTip,
    )


    // two songs are the same when they share the iid
    override fun equals(other: Any?): Boolean {
        // Any value that is not a RoomSong, null included, falls back to reference equality with
        // this, so the result is false.
        val target = other as? RoomSong ?: return super.equals(other)
        return iid == target.iid
    }

    // Built from iid alone so it agrees with equals: songs with equal iid share a hash whatever
    // their other fields hold.
    override fun hashCode(): Int = iid.hashCode()

    // always false, whatever the mode holds
    val isSongMode: Boolean
        get() {
            songMode ?: return false
            return false
        }

    // Needs both the interface's own check and a non-empty videoUrl, so a null videoIdStr always
    // gives false.
    override fun hasVideo(): Boolean {
        return super<LiveSong>.hasVideo() && videoUrl.isNotEmpty()
    }

    // A null timeDifference from JSON reads as 0f.
    override val timeOffset: Float
        get() = timeDifference ?: 0f

    override val videoUrl: String
        get() = videoIdStr ?: ""

    // A missing flag reads as 0.
    override val backupSongFlag: Int
        get() = isBackUpsSong ?: 0

    // The queue's own values stand for the cover and source fields.
    override val type: Int get() = songType
    override val avatar: String get() = userAvatar
    override val artist2: String get() = songArtist
    override val prompt: String get() = speechP.orEmpty()
    // Returns the transient iid, so an entry built by the secondary constructor reports 0.
    override val timestamp: Long get() = iid
    override val url: String get() = videoUrl
    override val code: Int get() = songType
    // Fixed at 1f whatever the song holds.
    override val ratio: Float get() = 1f
}
