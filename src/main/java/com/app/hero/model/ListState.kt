package com.app.hero.model

/** A list as the screens show it; a new version tells them to show it again. */
data class ListState<T>(val items: List<T> = emptyList(), val version: Long = 0)
