package com.app.hero.model;

/**
 * Implementations supply the id, name and avatar; no default behavior is defined here.
 */
public interface UserProfile { String getUserId(); String getUserName(); String getUserAvatar(); }
