/*
 * Derives an AI challenge song's cache names and URLs. Song id 7 gives the folder "song7", and web
 * version 3 gives "web_v3.zip".
 */
package g5

import com.app.hero.model.LiveSong

/** An AI challenge song's files: its accompaniment and its web page archive, kept per song. */
class SongInfo(private val song: LiveSong) {
    val wdResourcesName: String get() = "song${song.songId}"
    val wdResourceFileName: String get() = "accompany.zip"
    val wdWebZipFileName: String get() = "web_v${song.questionWebZipVersion}.zip"

    var resourceUrl: String? = null
        private set
    var webZipUrl: String? = null
        private set

    /**
     * Each URL stays null until its init runs, which copies the song's value at that moment.
     */
    fun initResourceUrl() {
        resourceUrl = song.url
    }

    fun initWebZipUrl() {
        webZipUrl = song.questionWebZipUrl
    }
}
