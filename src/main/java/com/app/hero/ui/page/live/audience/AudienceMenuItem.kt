/*
 * Lists the song-row menu actions, each tied to the string resource shown as its title; values()
 * and ordinal follow the declaration order, so reordering entries changes both.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.ui.R

/** A song row's menu entries, by their titles. */
enum class AudienceMenuItem(val titleResId: Int) {
    MSG_DEL_CURR_SONG_MUSIC(R.string.menu_delete_current),
    MSG_PRIORITY(R.string.menu_pin),
    MSG_PRIORITY_UP(R.string.menu_up),
    MSG_PRIORITY_DOWN(R.string.menu_down),
    MSG_PRIORITY_LAST(R.string.menu_last),
    MSG_DEL_SONG(R.string.menu_delete),
    MSG_DEL_USER(R.string.menu_kick),
    MSG_SEE_INFO(R.string.menu_see_info),
}
