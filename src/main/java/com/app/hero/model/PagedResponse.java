/*
 * Paged API response where hasNextPage is true only when "np" equals 1; a missing value reads as
 * 0.
 */
package com.app.hero.model;

import com.google.gson.annotations.SerializedName;

public abstract class PagedResponse<Value> extends ApiResponse implements PagedData<Value> { @SerializedName("np") private int nextPage; @Override public boolean hasNextPage() { return 1 == getNextPage(); } public int getNextPage() { return nextPage; } }
