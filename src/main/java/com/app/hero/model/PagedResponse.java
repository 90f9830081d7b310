package com.app.hero.model;

/**
 * hasNextPage is true only when np is exactly 1; a missing np stays 0.
 */
public abstract class PagedResponse<Value> extends ApiResponse implements PagedData<Value> { @ld.c_2("np") private int nextPage; @Override public boolean hasNextPage() { return 1 == getNextPage(); } public int getNextPage() { return nextPage; } }
