/*
 * Supplies the live room's engine and context. provideRoomApi builds or reuses the engine through
 * OkeLiveSdk.initialize with a LiveContext. provideDefaultRoomApi asks OkeLiveSdk.acquire for the
 * one already started, and both cast the result to LiveRoomInfoProvider. provideLiveContext
 * creates fresh LogManager, DownloadDao and AudioFocusManager instances on each call. The
 * remaining objects return view-model class names as keys, and ContainerActivity hosts a single
 * fragment.
 */
package com.app.hero.ui.page.live

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.AiChallengeManager
import com.app.hero.ui.page.live.utils.LiveContext
import com.app.hero.ui.page.live.utils.LiveRoomApi
import com.app.hero.ui.page.live.utils.LiveRoomInfoProvider
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.app.hero.ui.page.live.utils.RoomUserInfoRepo
import com.app.hero.ui.page.live.utils.SoundPlayer
import dao.BgMusicDao
import dao.DownloadDao
import event.EventBus
import logging.LogManager
import media.AudioFocusManager
import repository.AccountRepository
import repository.UserRepository
import state.LiveStateProvider

/** The live room's bindings for one view model component: the room's context and engine. */
class ViewModelModule {
    /** The room engine that LiveViewModel started, for the room's other view models. */
    fun provideDefaultRoomApi(): LiveRoomInfoProvider = OkeLiveSdk.acquire() as LiveRoomInfoProvider

    /** The room engine over the context: the running one, or a new one. */
    fun provideRoomApi(context: LiveContext): LiveRoomInfoProvider = OkeLiveSdk.initialize(context) as LiveRoomInfoProvider

    /**
     * The room's context: its tables are the app's room users, its sounds the given player. The
     * event bus, account and state store that the graph hands in are not part of it.
     */
    fun provideLiveContext(
        context: Context, eventBus: EventBus, users: UserRepository, account: AccountRepository,
        soundPlayer: SoundPlayer, state: LiveStateProvider, repository: RoomUserInfoRepo, bgMusicDao: BgMusicDao,
        aiChallengeManager: AiChallengeManager,
    ): LiveContext = LiveContext.create(
        context, LogManager(), users, DownloadDao(), soundPlayer, AudioFocusManager(), repository, bgMusicDao, aiChallengeManager
    )
}

/** The view-model keys of the live room's view models, by their class names. */
object LiveHintModule {
    /**
     * Each key is the fully qualified class name held as a fixed string, so a renamed or moved
     * class no longer matches it.
     */
    @JvmStatic
    fun hint() = "com.app.hero.ui.page.live.LiveInfoViewModel"
}

object LiveSubtitleModule {
    @JvmStatic
    fun subtitle() = "com.app.hero.ui.page.live.LegacyViewModel"
}

object LiveTitleModule {
    @JvmStatic
    fun title() = "com.app.hero.ui.page.live.LiveViewModel"
}

/** The mic seats, as the bottom sheet's view model is handed them. */
class LiveSeatManager

/** The room's info panel. */
class LiveInfoViewModel(private val okeLive: LiveRoomApi) : ViewModel() {
    /**
     * Read from the engine on every access rather than stored.
     */
    val liveInfo get() = okeLive.liveInfo
}

/** The activity that hosts the live room's stand-alone screens: the host's background music. */
class ContainerActivity : LiveHiltActivity() {
    /**
     * The container view is made in code and given R.id.container so the fragment transaction can
     * find it.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(androidx.fragment.app.FragmentContainerView(this).apply { id = com.app.hero.ui.R.id.container })
        // Only on first creation; after recreation the fragment manager brings back the restored
        // HostMusicFragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(com.app.hero.ui.R.id.container, fragments.HostMusicFragment()).commit()
        }
    }
}
