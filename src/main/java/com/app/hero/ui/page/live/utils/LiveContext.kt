/*
 * Groups the live room's shared dependencies behind one interface, so callers receive them as a
 * single object. The private data class that backs it can be built only through the companion's
 * create. It also holds a download DAO that the interface does not expose, so that DAO is
 * reachable only inside the class.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import dao.BgMusicDao
import dao.DownloadDao
import dao.LiveDao
import logging.LogManager
import media.AudioFocusManager

/**
 * 直播上下文接口
 */
interface LiveContext {
    val context: Context
    val logManager: LogManager
    val liveDao: LiveDao
    val soundManager: SoundPlayer
    val audioFocusManager: AudioFocusManager
    val repository: RoomUserInfoRepo
    val hostBgMusicDao: BgMusicDao
    val aiqaManager: AiChallengeManager

    /**
     * 真实实现
     */
    private data class RealOkeLiveContext(
        override val context: Context,
        override val logManager: LogManager,
        override val liveDao: LiveDao,
        val downloadDao: DownloadDao,
        override val soundManager: SoundPlayer,
        override val audioFocusManager: AudioFocusManager,
        override val repository: RoomUserInfoRepo,
        override val hostBgMusicDao: BgMusicDao,
        override val aiqaManager: AiChallengeManager
    ): LiveContext

    companion object {
        /**
         * Passes every argument through unchanged; because the backing type is a data class, two
         * contexts built from equal arguments compare equal.
         */
        fun create(
            context: Context,
            logManager: LogManager,
            liveDao: LiveDao,
            downloadDao: DownloadDao,
            soundManager: SoundPlayer,
            audioFocusManager: AudioFocusManager,
            repository: RoomUserInfoRepo,
            hostBgMusicDao: BgMusicDao,
            aiqaManager: AiChallengeManager
        ): LiveContext = RealOkeLiveContext(
            context = context,
            logManager = logManager,
            liveDao = liveDao,
            downloadDao = downloadDao,
            soundManager = soundManager,
            audioFocusManager = audioFocusManager,
            repository = repository,
            hostBgMusicDao = hostBgMusicDao,
            aiqaManager = aiqaManager
        )
    }
}
