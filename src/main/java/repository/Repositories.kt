package repository

import com.app.hero.model.AppDatabase

/** The room users and tables that the app keeps: the app database's live-room DAO. */
class UserRepository : dao.LiveDao()

/** The signed-in account, as the dependency graph hands it out. */
class AccountRepository(private val database: AppDatabase)

/** The song catalogue, as the dependency graph hands it out. */
class SongRepository(private val database: AppDatabase)
