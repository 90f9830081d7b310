/*
 * Base API response whose code and message are read from the JSON keys "o" and "m"; getMessage
 * turns a null message into "".
 */
package com.app.hero.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse extends CacheableModel { @SerializedName("o") private int code; @SerializedName("m") private final String message; public ApiResponse() { message = ""; } @Override public int getCode() { return this.code; } @Override public String getMessage() { String safeMessage = message; return null == safeMessage ? "" : safeMessage; } }
