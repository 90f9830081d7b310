package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.ui.page.live.utils.AiChallengeManager;
import com.app.hero.ui.page.live.utils.LiveContext;
import com.app.hero.ui.page.live.utils.RoomUserInfoRepo;
import com.app.hero.ui.page.live.utils.SoundPlayer;

import dao.BgMusicDao;
import event.EventBus;
import repository.AccountRepository;
import repository.UserRepository;
import state.LiveStateProvider;

public final class LiveRoomProvider {
    /**
     * Passes all nine dependencies to provideLiveContext in this order and returns the result
     * through checkNotNullFromProvides. This class keeps no state, so scoping is decided by whoever calls it.
     */
    public static LiveContext createRoomController(ViewModelModule roomIdProvider, Context context, EventBus config, UserRepository songSource, AccountRepository audioSource, SoundPlayer soundPlayer, LiveStateProvider dataChannel, RoomUserInfoRepo roomUserInfoRepo, BgMusicDao bgMusicDao, AiChallengeManager aiChallengeManager) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(roomIdProvider.provideLiveContext(context, config, songSource, audioSource, soundPlayer, dataChannel, roomUserInfoRepo, bgMusicDao, aiChallengeManager));
    }
}
