/*
 * Builds a room's background-music player as a ComperePresenter; JvmName lets Java callers reach
 * it as ComperePresenterFactory.create.
 */
@file:JvmName("ComperePresenterFactory")

package com.app.hero.ui.page.live.utils

import com.mir.okelive.OkeLive
import i6.RoomRepository
import kotlinx.coroutines.CoroutineScope
import v1.BgMusicDao

fun create(
  roomId: Int,
  bgMusicDao: BgMusicDao,
  scope: CoroutineScope,
  liveSdk: OkeLive,
  repository: RoomRepository
): LiveBgMusicPlayer {
  return ComperePresenter(roomId, bgMusicDao, scope, liveSdk, repository)
}
