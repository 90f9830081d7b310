package com.app.hero.model;

/**
 * getMessage never returns null; a null message reads as empty.
 */
public class ApiResponse extends CacheableModel { @ld.c_2("o") private int code; @ld.c_2("m") private final String message; public ApiResponse() { message = ""; } @Override public int getCode() { return this.code; } @Override public String getMessage() { String safeMessage = message; return null == safeMessage ? "" : safeMessage; } }
