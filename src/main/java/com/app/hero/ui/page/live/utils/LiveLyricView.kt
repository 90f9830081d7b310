/*
 * A text view that first shows the whole lyric, one line per row, and, once the caller feeds it
 * playback positions, replaces that with the single current line.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import lyric.LyricLine

/** The song's lyric: all its lines, the one sung at the playback position shown alone when timed. */
class LiveLyricView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var lines: List<LyricLine> = emptyList()

    fun setLyric(type: Int, lines: List<LyricLine>) {
        // The lines are kept so that updatePosition can pick from them later.
        this.lines = lines
        text = lines.joinToString("\n") { it.str }
    }

    /** Whether the lines carry their times, so that the view can follow the playback. */
    fun isTimed(): Boolean = lines.any { it.time > 0 }

    /** Shows the line sung at the position, in seconds. */
    fun updatePosition(position: Float) {
        // Line times are in ms, so the position in seconds is scaled by 1000: at 2.5 s, lines at
        // 0, 1000 and 2400 ms give the 2400 one. The last match wins, so lines must be in time
        // order. Before the first time the first line shows, and with no lines the text is empty.
        text = lines.lastOrNull { it.time <= position * 1000 }?.str ?: lines.firstOrNull()?.str.orEmpty()
    }
}
