/*
 * One page of items, plus a flag telling whether another page follows.
 */
package com.app.hero.model;

import java.util.List;

public interface PagedData<Value> { List<Value> getItems(); boolean hasNextPage(); }
