package com.app.hero.model

/** Where a song comes from, by its type code. */
interface SongSource {
    val type: Int
}

/** A song's artist. */
interface Artist {
    val artist2: String
}

/** A song as the live room's queue shows it. */
interface LVSongInfo

/** The user behind a song. */
interface UserInfo2 {
    val uid: Int
    val avatar: String
}
