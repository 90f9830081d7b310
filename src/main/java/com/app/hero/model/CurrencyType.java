package com.app.hero.model;

import res.Icons;
import res.Strings;

/**
 * Each id is stored apart from the ordinal, so reordering the constants keeps the ids 0, 1 and 2.
 */
public enum CurrencyType { Diamond(0, Strings.diamond, Icons.diamond), Coin(1, Strings.coin, Icons.coin), WelfareDiamond(2, Strings.welfareDiamond, Icons.welfareDiamond); private final int id; private final int nameRes; private final int iconRes; CurrencyType(int id, int res, int iconRes) { this.id = id; this.nameRes = res; this.iconRes = iconRes; } public final int getId() { return id; } public int getNameRes() { return nameRes; } public int getIconRes() { return iconRes; } }
