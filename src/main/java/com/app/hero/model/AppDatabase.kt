/*
 * Opens hero.db through the framework helper only when database is first read, and builds or
 * upgrades it through one migration chain.
 */
package com.app.hero.model

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import repository.UserRepository

/**
 * The app's database: its SQLite file at version 3, created and upgraded by the migrations, and the
 * live room's DAOs.
 */
class AppDatabase(context: Context) {
    private val helper: SupportSQLiteOpenHelper = FrameworkSQLiteOpenHelperFactory().create(
        SupportSQLiteOpenHelper.Configuration.builder(context).name("hero.db").callback(object : SupportSQLiteOpenHelper.Callback(3) {
            // A new file runs the same chain as an upgrade from version 1, so both migrations run
            // in order.
            override fun onCreate(db: SupportSQLiteDatabase) = onUpgrade(db, 1, 3)

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                // Each step runs when the old version is below its target: from 1 both run, from 2
                // only the second.
                if (oldVersion < 2) Migration1To2().migrate(db)
                if (oldVersion < 3) Migration2To3().migrate(db)
            }
        }).build()
    )

    val database: SupportSQLiteDatabase get() = helper.writableDatabase
    val liveDao = UserRepository()
    val bgMusicDao = dao.BgMusicDao()
}
