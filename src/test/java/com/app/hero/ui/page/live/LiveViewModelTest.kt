package com.app.hero.ui.page.live

import account.ServerClock
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import backend.BackendServer
import com.app.hero.ui.page.live.utils.ConnectionState
import com.app.hero.ui.page.live.utils.LiveRoomInfoSoundPlayerProvider
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.app.hero.ui.page.live.utils.RoomEvent
import com.app.hero.ui.page.live.utils.RoomUserInfoRepoProvider
import com.app.hero.ui.page.live.utils.UtilsDependencyProvider
import di.ProvideAccountRepositoryFactory
import di.ProvideBgMusicDaoFactory
import di.ProvideDatabaseFactory
import di.ProvideEventBusFactory
import di.ProvideHttpServiceFactory
import di.ProvideLiveStateFactory
import di.ProvideUserRepositoryFactory
import di.ViewModelCModule
import event.InjectedServiceFactory
import inject.HttpServiceInjector
import l1.UiState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import q1.AlertItem
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val database = ProvideDatabaseFactory.provideDatabase(app)
    private val users = ProvideUserRepositoryFactory.provideUserRepository(database)
    private val store = ViewModelStore()
    private val backend = BackendServer(
        "1.0.0", liveRooms = listOf(
            BackendServer.Room(11, "Free room", owner = 9),
            BackendServer.Room(12, "Gated room", owner = 9, policy = 2, password = "pw", entryPrice = 30),
            BackendServer.Room(13, "VIP room", owner = 9, vipOnly = true),
            BackendServer.Room(14, "Second room", owner = 9),
        ), levels = mapOf(1 to "Newcomer")
    )

    /** LiveViewModel as the dependency graph builds it, for the room id in its saved state. */
    private fun viewModel(roomId: Int): LiveViewModel {
        org.robolectric.shadows.ShadowLog.stream = System.out
        ServerClock.localUid = 1
        System.setProperty("hero.api.url", backend.url)
        val http = ProvideHttpServiceFactory.provideHttpService(app)
        val module = ViewModelModule()
        val context = LiveRoomProvider.createRoomController(
            module, app, ProvideEventBusFactory.provideEventBus(InjectedServiceFactory.create()), users,
            ProvideAccountRepositoryFactory.provideAccountRepository(database), LiveRoomInfoSoundPlayerProvider.create(),
            ProvideLiveStateFactory.provideLiveState(ViewModelCModule(), app), RoomUserInfoRepoProvider.create(),
            ProvideBgMusicDaoFactory.provideBgMusicDao(database), UtilsDependencyProvider.create(),
        )
        val repository = LiveRepositoryProvider.createRepository().also { HttpServiceInjector.injectHttpService(it, http) }
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LiveViewModel(
                LiveSessionProvider.createSession(module, context), repository,
                ProvideEventBusFactory.provideEventBus(InjectedServiceFactory.create()),
                SavedStateHandle(mapOf("live#room_id" to roomId)), users,
            ) as T
        }
        return ViewModelProvider(store, factory)[LiveViewModel::class.java]
    }

    @After
    fun release() {
        store.clear()
        waitUntil { OkeLiveSdk.instance == null }
        backend.close()
    }

    private fun waitUntil(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun sdk() = OkeLiveSdk.instance!!

    @Test
    fun entersAFreeRoomWithItsLevelsAndSavesTheHistory() {
        val model = viewModel(11)
        waitUntil { OkeLiveSdk.instance?.connectionState?.value == ConnectionState.Entered }
        assertEquals(ConnectionState.Entered, sdk().connectionState.value)
        assertEquals("Free room", model.roomInfoFlow().value.getRoomName())
        waitUntil { sdk().getLevelInfo(1).name == "Newcomer" }
        assertEquals("Newcomer", sdk().getLevelInfo(1).name)
        waitUntil { backend.changes.any { it.first == "room/history" } }
        assertEquals("11", backend.changes.single { it.first == "room/history" }.second["a"])
    }
}
