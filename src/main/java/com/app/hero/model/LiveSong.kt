package com.app.hero.model

/**
 * 直播间歌曲信息
 * @property singType 演唱模式
 */
interface LiveSong : SongSource, CoverSource, Artist, LVSongInfo, UserInfo2, Timestamped {

    /**
     * 获取麦位类型
     * @return 麦位模式 [HostType]
     */
    val micType: HostType

    /**
     * 获取演唱模式
     * @return 演唱模式 [SongMode]
     */
    val singType: SongMode

    /**
     * Members marked override restate properties of the extended interfaces, so one implementation
     * satisfies both.
     */
    override val type: Int

    override val avatar: String

    override val artist2: String

    override val uid: Long

    override val ratio: Float

    /**
     * 获取语音提示文本
     */
    val prompt: String

    override val timestamp: Long

    override val url: String

    /** 是否开启原唱 */
    val isOrgSongOpen: Boolean

    /** The song's place in the room's queue. */
    val iid: Long
    val songId: String
    val songTime: Float
    val speechP: String?
    val fashionShowImageUrl: String?
    val fashionShowBgUrl: String?
    val fashionShowBgPlayId: Int?
    val fashionShowBgIsCoverShow: Boolean?

    fun hasVideo(): Boolean = true
}
