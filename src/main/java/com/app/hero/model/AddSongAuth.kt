/*
 * Only All exists, so fromValue maps every code, known or not, to All.
 */
package com.app.hero.model

/**
 * Who may add songs to a room's queue, by its code.
 */
enum class AddSongAuth(val value: Int) {
    All(0);

    companion object {
        fun fromValue(value: Int): AddSongAuth = values().find { it.value == value } ?: All
    }
}
