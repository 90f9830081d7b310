/*
 * Room migration from version 2 to 3 that adds table_30, with fifteen non-null columns keyed by
 * the pair h_f0 and h_f10.
 */
package com.app.hero.model;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * No column has a default, so every insert must supply all fifteen values.
 */
class Migration2To3 extends Migration { public Migration2To3() { super(2, 3); } @Override public void migrate(SupportSQLiteDatabase database) { database.execSQL("CREATE TABLE IF NOT EXISTS `table_30` (`h_f0` TEXT NOT NULL, `h_f1` TEXT NOT NULL, `h_f2` TEXT NOT NULL, `h_f3` TEXT NOT NULL, `h_f4` TEXT NOT NULL, `h_f5` TEXT NOT NULL, `h_f6` INTEGER NOT NULL, `h_f7` TEXT NOT NULL, `h_f8` INTEGER NOT NULL, `h_f9` INTEGER NOT NULL, `h_f10` INTEGER NOT NULL, `h_f11` TEXT NOT NULL, `h_f12` TEXT NOT NULL, `h_f13` INTEGER NOT NULL, `h_f14` INTEGER NOT NULL, PRIMARY KEY(`h_f0`, `h_f10`))"); } }
