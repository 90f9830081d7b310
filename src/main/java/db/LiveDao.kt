package db

/** The live room's local tables, as the mediator names them. */
typealias LiveDao = dao.LiveDao
