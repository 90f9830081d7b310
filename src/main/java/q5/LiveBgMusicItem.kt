package q5

/** A piece of the host's background music, as the player names it. */
typealias LiveBgMusicItem = music.LiveBgMusicItem
