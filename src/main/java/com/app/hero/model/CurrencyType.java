/*
 * Currency kinds, each pairing a numeric id with string and drawable resources for its name and
 * icon.
 */
package com.app.hero.model;

import com.app.hero.ui.R;

/**
 * The ids 0, 1 and 2 now match each constant's ordinal, but getId reads the stored id, not the
 * ordinal.
 */
public enum CurrencyType { Diamond(0, R.string.diamond, R.drawable.diamond), Coin(1, R.string.coin, R.drawable.coin), WelfareDiamond(2, R.string.welfareDiamond, R.drawable.welfare_diamond); private final int id; private final int nameRes; private final int iconRes; CurrencyType(int id, int res, int iconRes) { this.id = id; this.nameRes = res; this.iconRes = iconRes; } public final int getId() { return id; } public int getNameRes() { return nameRes; } public int getIconRes() { return iconRes; } }
