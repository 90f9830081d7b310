/*
 * Read-only views that a song model implements: its source type, artist, queue display fields and
 * singer. Only UserInfo2 derives a value itself.
 */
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
interface LVSongInfo {
    val songName: String
    val songArtist: String
    val lrcType: Int
    val songType: Int
    val timeOffset: Float
    val videoUrl: String
    val backupSongFlag: Int
    val questionWebZipUrl: String?
    val questionWebZipVersion: Int
    val songFileVersion: Int
    val questionGates: String?
    val specifyTip: String?
}

/** The user behind a song. */
interface UserInfo2 {
    val uid: Long
    val avatar: String
    val userName: String
    val userAvatar: String
    val userGender: Int
    val userLevel: Int
    /**
     * Decimal text of uid, recomputed on each read: uid 7 gives "7".
     */
    val userId: String get() = uid.toString()
}
