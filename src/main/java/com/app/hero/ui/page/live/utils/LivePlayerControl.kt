/*
 * Playback contract: play a file path, query playing, toggle looping and accompaniment muting.
 */
package com.app.hero.ui.page.live.utils

interface LivePlayerControl {
    fun playFile(path: String)
    fun isPlaying(): Boolean
    fun setLooping(b: Boolean)
    fun setAccompanimentMuted(b: Boolean)
}
