/*
 * Runs the database migrations against a real SQLite file under Robolectric. A version-1 database
 * holding one row in table_30 is built by hand. Migration1To2 and Migration2To3 are then applied
 * to it in order, and the test checks the table count, that the row survives, and each migration's
 * declared version pair.
 */
package com.app.hero.model

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    /**
     * Builds the version-1 schema directly, since the migrations work on the raw
     * SupportSQLiteDatabase. onUpgrade is empty because this helper is only opened at version 1.
     */
    private fun openVersion1(): SupportSQLiteDatabase {
        val callback = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE `table_30` (`h_f0` TEXT NOT NULL, `h_f10` INTEGER NOT NULL, PRIMARY KEY(`h_f0`, `h_f10`))")
                db.execSQL("INSERT INTO `table_30` VALUES ('kept', 1)")
            }

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        val config = SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
            .name("migration.db").callback(callback).build()
        return FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
    }

    /**
     * Returns the names matching the LIKE pattern, sorted by name. The sequence ends at the first
     * null from the cursor, so an empty result gives an empty list.
     */
    private fun SupportSQLiteDatabase.tables(): List<String> =
        query("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'table_%' ORDER BY name").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test
    fun migrationsCreateTheirTablesAndKeepExistingRows() {
        val db = openVersion1()
        Migration1To2().migrate(db)
        assertEquals(11, db.tables().size)
        // Running 2→3 a second time must succeed and leave the count at 11, so the migration copes
        // with a database it has already migrated.
        Migration2To3().migrate(db)
        Migration2To3().migrate(db)
        assertEquals(11, db.tables().size)
        db.query("SELECT h_f0 FROM table_30").use { assertEquals(1, it.count) }
        assertEquals(listOf(1 to 2, 2 to 3), listOf(Migration1To2(), Migration2To3()).map { it.startVersion to it.endVersion })
    }
}
