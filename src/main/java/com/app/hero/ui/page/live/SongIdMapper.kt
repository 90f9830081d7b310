/*
 * Maps a possibly null current song to its song id, giving null when the song is null.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveCurrentSong

internal fun SongIdMapper(it: LiveCurrentSong?) = it?.songId
