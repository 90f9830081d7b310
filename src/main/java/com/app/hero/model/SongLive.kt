/*
 * Wraps a SongItem with live-room settings. Every SongItem member is delegated to the wrapped song
 * except duration, which defaults to the song's own value but can be overridden. equals, hashCode
 * and toString are written by hand over the song plus the added fields, so two SongLive values are
 * equal only when the song and every setting match.
 */
package com.app.hero.model

class SongLive(
    private val song: SongItem,
    val singType: SongMode,
    val micType: HostType,
    override val duration: Int = song.duration,
    val songChannelType: Int? = null,
    val payable: List<Reward> = emptyList(),
    val speechP: String? = null,
    val isOrgSongOpen: Boolean = false,
) : SongItem by song {

    /**
     * A new constructor field must also be added here, in hashCode and in toString, to keep the
     * three consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongLive) return false
        if (song != other.song) return false
        if (singType != other.singType) return false
        if (micType != other.micType) return false
        if (duration.compareTo(other.duration) != 0) return false
        if (songChannelType != other.songChannelType) return false
        if (payable != other.payable) return false
        if (speechP != other.speechP) return false
        if (isOrgSongOpen != other.isOrgSongOpen) return false
        return true
    }

    override fun hashCode(): Int {
        var result = song.hashCode()
        result = 31 * result + singType.hashCode()
        result = 31 * result + micType.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + (songChannelType?.hashCode() ?: 0)
        result = 31 * result + payable.hashCode()
        result = 31 * result + (speechP?.hashCode() ?: 0)
        // The Boolean adds 1 or 0, just as the nullable fields above add 0 when null.
        result = 31 * result + (if (isOrgSongOpen) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SongLive(song=$song, singType=$singType, micType=$micType, duration=$duration, songChannelType=$songChannelType, payable=$payable, speechP=$speechP, isOrgSongOpen=$isOrgSongOpen)"
    }
}
