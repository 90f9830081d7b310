package com.app.hero.model;

/**
 * Adds a cache flag that Gson skips because it is transient; success and validity checks keep
 * Result2's defaults.
 */
public abstract class CacheableModel implements Result2 { private transient boolean cache; @Override public boolean isValid() { return Result2.super.isValid(); } public final void setCache(boolean cache) { this.cache = cache; } @Override public boolean isSuccess() { return Result2.super.isSuccess(); } }
