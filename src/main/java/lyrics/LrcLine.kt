package lyrics

/** A lyric line, as the song loader names it. */
typealias LrcLine = lyric.LyricLine
