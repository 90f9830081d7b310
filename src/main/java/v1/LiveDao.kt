package v1

/** The live room's local tables, as the user cache names them. */
typealias LiveDao = dao.LiveDao
