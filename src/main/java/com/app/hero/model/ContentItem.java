package com.app.hero.model;

/**
 * A null status is not equal to 1, so the description is still returned.
 */
public interface ContentItem { String getTitle2(); String getDescription2(); Integer getStatus(); static final class ContentHelper { /* The description is hidden when the status is 1. */ public static String getVisibleDescription(ContentItem item) { Integer st = item.getStatus(); return Integer.valueOf(1).equals(st) ? null : item.getDescription2(); } } }
