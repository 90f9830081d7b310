/*
 * Turns a song's lyric data into a skip time plus its non-blank lines, and on one path also sends
 * the lyric text to the live session. parseLyric parses the given bytes. When sharing is enabled
 * and the song is not local, it also writes a decoded copy to lyric storage. parseLyricAndShare,
 * which loadLyrics calls, parses from the song's lyric source and then hands the text to
 * shareLyric, which packs it into a length-prefixed frame and encodes it.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.LiveSongs
import com.mir.okelive.OkeLive
import java.io.ByteArrayOutputStream
import java.io.File
import logging.LiveLog
import lyric.LyricLine
import m1.LiveSongHelper
import okio.buffer
import okio.sink
import okio.source
import settings.ShareSettings
import storage.LyricCodec
import storage.LyricStorage

/**
 * 歌词解析及分享辅助
 */
object LyricHelper {

    /**
     * 解析歌词
     */
    fun LiveSong.parseLyric(aLyric: ByteArray): Pair<Int, List<LyricLine>>? {
        val lyrics = LyricParser().parse(aLyric, LiveSongs.toLyricSource(this))?.let { lyricData ->
            val (skipTime, lines) = lyricData
            // Null lines and lines whose text is blank are dropped; the skip time passes through
            // unchanged.
            Pair(skipTime, lines.filterNotNull().filterNot { it.str.isBlank() })
        }

        if (ShareSettings.isEnabled() && !LiveSongHelper.isLocal(this)) {
            try {
                // The millisecond prefix makes saves of the same song and version made at
                // different moments land in different files.
                val lyricFile = File(
                    LyricStorage.pathFor(
                        "${System.currentTimeMillis()}_${this.source()}_${this.version()}.lrc"
                    )
                )
                LyricCodec.wrap(aLyric.inputStream().source().buffer()).use {
                    it.skip(4)
                    lyricFile.writeBytes(it.readByteArray(it.size))
                }
            } catch (e: Exception) {
                // A failed save is only printed; the parsed lyrics are still returned.
                e.printStackTrace()
            }
        }
        return lyrics
    }

    /** The song's lyric for the singer, shared with the co-singers through the live handle. */
    fun loadLyrics(song: LiveSong, liveHandle: OkeLive) = song.parseLyricAndShare(liveHandle)

    /**
     * 解析歌词并分享
     */
    fun LiveSong.parseLyricAndShare(liveSdk: OkeLive): Pair<Int, List<LyricLine>>? {
        // A null parse result returns null before anything is shared.
        val (lrc, skipTime, lines) =
            LyricParser().parseWithText(LiveSongs.toLyricSource(this)) ?: return null

        shareLyric(liveSdk, this, lrc)
        val lyrics = lines.filterNotNull().filterNot { it.str.isBlank() }
        return Pair(skipTime, lyrics)
    }

    /**
     * 分享歌词
     */
    private fun shareLyric(liveSdk: OkeLive, song: LiveSong, lrc: String) {
        if (song.isInvalid()) return
        if (song.source() == 4) {
            return
        }
        try {
            val bytes = lrc.toByteArray()
            val size = bytes.size
            if (size <= 0) {
                LiveLog.info("shareLyric empty data")
                return
            }
            val startMs = song.startMs().toInt()
            // Big-endian frame: 4-byte start ms, 4-byte text length, the text bytes, then the uid
            // as a 4-byte int; a 10-byte lyric gives a 22-byte frame.
            val lyricBytes = ByteArrayOutputStream().let { stream ->
                stream.sink().buffer().use {
                    it.writeInt(startMs)
                    it.writeInt(size)
                    it.write(bytes)
                    it.writeInt(song.uid.toInt())
                }
                // Read only after use has closed the buffered sink, which flushes its bytes into
                // the stream.
                stream.toByteArray()
            }
            liveSdk.shareLyric(LyricCodec.encode(lyricBytes))
        } catch (e: Exception) {
            // Errors are logged and not rethrown, so the caller still returns the parsed lines.
            LiveLog.error(e, "shareLyric")
        }
    }
}
