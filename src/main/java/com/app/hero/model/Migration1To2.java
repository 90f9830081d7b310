/*
 * Room migration from schema version 1 to 2 that creates ten tables. Each statement uses IF NOT
 * EXISTS, so a table that is already there is left as it is and not altered.
 */
package com.app.hero.model;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Room checks the resulting schema against its entities after migrate returns, so each column
 * type, nullability, default and key here must match them exactly or opening the database fails.
 * In table_10, m_f3 to m_f13 may be null, while m_f14 and m_f15 default to 0 when an insert leaves
 * them out.
 */
class Migration1To2 extends Migration { public Migration1To2() { super(1, 2); } @Override public void migrate(SupportSQLiteDatabase database) { database.execSQL("CREATE TABLE IF NOT EXISTS `table_10` (`m_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `m_f1` INTEGER NOT NULL, `m_f2` INTEGER NOT NULL, `m_f3` TEXT, `m_f4` TEXT, `m_f5` TEXT, `m_f6` TEXT, `m_f7` TEXT, `m_f8` TEXT, `m_f9` TEXT, `m_f10` TEXT, `m_f11` TEXT, `m_f12` TEXT, `m_f13` TEXT, `m_f14` INTEGER NOT NULL DEFAULT 0, `m_f15` INTEGER NOT NULL DEFAULT 0)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_21` (`l_r_f0` INTEGER NOT NULL, `l_r_f1` TEXT NOT NULL, `l_r_f2` TEXT NOT NULL, `l_r_f3` TEXT, `l_r_f4` INTEGER, PRIMARY KEY(`l_r_f0`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_05` (`d_f0` TEXT NOT NULL, `d_f1` INTEGER NOT NULL, `d_f2` INTEGER NOT NULL, `d_f3` TEXT NOT NULL, `d_f4` INTEGER NOT NULL, `d_f5` INTEGER NOT NULL, PRIMARY KEY(`d_f0`))");
        // The key spans f1, f2 and f5, so two rows may share f1 and f2 as long as f5 differs.
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_06` (`f1` INTEGER NOT NULL, `f2` TEXT NOT NULL, `f3` INTEGER NOT NULL, `f4` INTEGER NOT NULL, `f5` INTEGER NOT NULL, PRIMARY KEY(`f1`, `f2`, `f5`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_07` (`m_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `m_f1` INTEGER NOT NULL, `m_f2` INTEGER NOT NULL, `m_f3` TEXT NOT NULL, `m_f4` INTEGER NOT NULL, `m_f5` INTEGER NOT NULL, `m_f10` TEXT NOT NULL, `m_f11` TEXT NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_18` (`l_l_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `l_l_f1` INTEGER NOT NULL, `l_l_f2` INTEGER NOT NULL, `l_l_f3` INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_08` (`u_f0` TEXT NOT NULL, `u_f1` TEXT NOT NULL, `u_f2` TEXT NOT NULL, PRIMARY KEY(`u_f0`))");
        // l_d_f3 holds raw bytes; l_d_f4 falls back to 0 when an insert leaves it out.
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_19` (`l_d_f1` INTEGER NOT NULL, `l_d_f2` INTEGER NOT NULL, `l_d_f3` BLOB NOT NULL, `l_d_f4` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`l_d_f1`))");
        // Rows are unique by the pair c_f0 and c_f1, not by c_f0 alone.
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_09` (`c_f0` INTEGER NOT NULL, `c_f1` TEXT NOT NULL, `c_f10` INTEGER NOT NULL, PRIMARY KEY(`c_f0`, `c_f1`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_20` (`l_p_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `l_p_f1` INTEGER NOT NULL, `l_p_f2` INTEGER NOT NULL)");
    }
}
