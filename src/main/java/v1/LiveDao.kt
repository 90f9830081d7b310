package v1

/** The live room's local tables, as the user cache names them. */
typealias LiveDao = dao.LiveDao

/** The host's background-music list, as the presenter's factory names it. */
typealias BgMusicDao = dao.BgMusicDao
