package com.app.hero.model

/**
 * 歌曲基本信息
 */
interface SongDisplayInfo {
    /** 歌曲标题 */
    val title: String

    /** 艺术家 */
    val artist: String

    /** 歌曲 ID */
    val songId: Int

    /** 专辑 */
    val album: String

    /**
     * 获取歌曲时长
     * @return 歌曲时长，单位为秒
     */
    val durationSeconds: Int
}
