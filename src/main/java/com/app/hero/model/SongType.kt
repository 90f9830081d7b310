/*
 * Sealed set of song list kinds: classes with a parameter for recommend, search and artist lists,
 * and singletons for hot, recent, new and top lists, with NewType as the default.
 */
package com.app.hero.model

/**
 * 歌曲列表类型
 */
sealed interface SongType {
    /** 推荐类型 */
    class RecommendType(
        private val model: Int,
        private val title: String?
    ) : SongType {
        /**
         * Only toString shows the private fields, and with no equals two instances with the same
         * values still differ.
         */
        override fun toString(): String = "Recommend(model=$model, title=$title)"
    }

    /** 搜索类型 */
    class SearchType(private val word: String) : SongType {
        override fun toString(): String = "Search(word=$word)"
    }

    /** 艺人歌曲类型 */
    class ArtistSongType(private val artist: String?) : SongType {
        override fun toString(): String = "ArtistSong(artist=$artist)"
    }

    object HotType : SongType
    object RecentType : SongType
    object NewType : SongType
    object TopType : SongType

    /** 默认类型 */
    companion object {
        val default = NewType
    }
}
