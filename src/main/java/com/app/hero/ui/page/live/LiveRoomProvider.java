package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.ui.page.live.utils.AiChallengeManager;
import com.app.hero.ui.page.live.utils.LiveContext;
import com.app.hero.ui.page.live.utils.RoomUserInfoRepo;
import com.app.hero.ui.page.live.utils.SoundPlayer;

import channel.DataChannel;
import config.AppConfig;
import music.AudioSource;
import music.BgMusicDao;
import music.SongSource;

public final class LiveRoomProvider implements aj.a_2 {
    /**
     * Passes all nine dependencies to provideLiveContext in this order and returns the result
     * through fi.d_2.d. This class keeps no state, so scoping is decided by whoever calls it.
     */
    public static LiveContext newInstance(RoomIdProvider roomIdProvider, Context context, AppConfig config, SongSource songSource, AudioSource audioSource, SoundPlayer soundPlayer, DataChannel dataChannel, RoomUserInfoRepo roomUserInfoRepo, BgMusicDao bgMusicDao, AiChallengeManager aiChallengeManager) {
        return fi.d_2.d(roomIdProvider.provideLiveContext(context, config, songSource, audioSource, soundPlayer, dataChannel, roomUserInfoRepo, bgMusicDao, aiChallengeManager));
    }
}
