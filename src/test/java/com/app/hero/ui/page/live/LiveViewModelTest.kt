/*
 * Runs LiveViewModel end to end under Robolectric against a local BackendServer holding four
 * rooms. Its room controller, repository and session are built from the same providers the app
 * uses. Each test creates models in one ViewModelStore, drives them with LiveIntent values and
 * polls with waitUntil. It watches the room engine's connection state, the model's events and
 * alerts, and the change records the backend keeps as path and parameter pairs. Clearing the store
 * is what tears the engine down, so release clears it and waits for OkeLiveSdk.instance to become
 * null before closing the backend.
 */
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
import com.mir.okelive.OkeLive
import com.mir.okelive.OkeLiveListener
import com.mir.okelive.QueueUser
import com.app.hero.ui.page.live.utils.Song
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.app.hero.model.HostType
import com.app.hero.model.SimpleUserInfo
import com.app.hero.model.SongMode
import settings.RoomSettings
import kotlinx.coroutines.launch
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import q1.AlertItem

/** A screen whose view models come from the app's dependency graph. */
class HiltHost : com.app.hero.ui.page.live.priority.BindingActivity<androidx.viewbinding.ViewBinding>()

@RunWith(RobolectricTestRunner::class)
class LiveViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val database = ProvideDatabaseFactory.provideDatabase(app)
    /**
     * The same repository goes to the controller and to every model, and tests read its rooms map
     * directly.
     */
    private val users = ProvideUserRepositoryFactory.provideUserRepository(database)
    /**
     * Clearing this store clears every model in it, which is how a test ends its room.
     */
    private val store = ViewModelStore()
    /**
     * Room 101 lets anyone in; 102 stacks a policy, a password and an entry price of 30; 103 is
     * VIP only; 104 is the switch target. Room 199 is left out, so it is unknown.
     */
    private val backend = BackendServer(
        "1.0.0", liveRooms = listOf(
            BackendServer.Room(101, "Free room", owner = 9),
            BackendServer.Room(102, "Gated room", owner = 9, policy = 2, password = "pw", entryPrice = 30),
            BackendServer.Room(103, "VIP room", owner = 9, vipOnly = true),
            BackendServer.Room(104, "Second room", owner = 9),
        ), levels = mapOf(1 to "Newcomer"), songPrice = 20
    )

    /** LiveViewModel as the dependency graph builds it, for the room id in its saved state. */
    private fun viewModel(roomId: Int): LiveViewModel {
        // Log output goes to standard out so that it shows with the test results.
        org.robolectric.shadows.ShadowLog.stream = System.out
        ServerClock.localUid = 1
        // Both globals, the local user id and the backend address, are set before any service
        // below is built.
        System.setProperty("hero.api.url", backend.url)
        val http = ProvideHttpServiceFactory.provideHttpService(app)
        val module = ViewModelModule()
        val context = LiveRoomProvider.createRoomController(
            module, app, ProvideEventBusFactory.provideEventBus(InjectedServiceFactory.create()), users,
            ProvideAccountRepositoryFactory.provideAccountRepository(database), LiveRoomInfoSoundPlayerProvider.create(),
            ProvideLiveStateFactory.provideLiveState(ViewModelCModule(), app), RoomUserInfoRepoProvider.create(),
            ProvideBgMusicDaoFactory.provideBgMusicDao(database), UtilsDependencyProvider.create(),
        )
        // The repository gets the HTTP service injected after it is created rather than through
        // its constructor.
        val repository = LiveRepositoryProvider.createRepository().also { HttpServiceInjector.injectHttpService(it, http) }
        // Each call builds a fresh session on the shared module and controller. The room id
        // reaches the model through its saved state under the key live#room_id.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LiveViewModel(
                LiveSessionProvider.createSession(module, context), repository,
                ProvideEventBusFactory.provideEventBus(InjectedServiceFactory.create()),
                SavedStateHandle(mapOf("live#room_id" to roomId)), users,
            ) as T
        }
        // ViewModelProvider returns a model already in the store for this class, whatever roomId
        // is passed. A second room in one test therefore needs store.clear first.
        return ViewModelProvider(store, factory)[LiveViewModel::class.java]
    }

    @After
    fun release() {
        // Clearing the store starts the engine's shutdown, and the backend is closed only after
        // OkeLiveSdk.instance is null.
        store.clear()
        waitUntil { OkeLiveSdk.instance == null }
        backend.close()
    }


    @Test
    fun entersAFreeRoomWithItsLevelsAndSavesTheHistory() {
        val model = viewModel(101)
        waitUntil { OkeLiveSdk.instance?.connectionState?.value == ConnectionState.Entered }
        assertEquals(ConnectionState.Entered, sdk().connectionState.value)
        assertEquals("Free room", model.roomInfoFlow().value.getRoomName())
        assertTrue(model.stateFlow().value.entered)
        waitUntil { sdk().getLevelInfo(1).name == "Newcomer" }
        assertEquals("Newcomer", sdk().getLevelInfo(1).name)
        waitUntil { backend.changes.any { it.first == "room/history" } }
        // single also checks that exactly one history record was written; its a parameter carries
        // the room id as text.
        assertEquals("101", backend.changes.single { it.first == "room/history" }.second["a"])
    }

    private fun alert(model: LiveViewModel): AlertItem? = alertOf(model)

    /**
     * Collects on Dispatchers.Unconfined, which runs the collector in this thread until it first
     * suspends. A value the flow hands over at once is therefore captured before the cancel; if
     * none comes synchronously, the result is null.
     */
    private fun alertOf(model: l1.BaseViewModel<*, *, *>): AlertItem? {
        var state: UiState? = null
        val job = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Unconfined) { model.states.collect { state = it } }
        job.cancel()
        return state?.item
    }

    @Test
    fun gatesComeInOrderAndAPaidRoomStaysShut() {
        val model = viewModel(102)
        // The gates arrive in sequence: the policy first, then the password after AgreePolicy,
        // then the price after PasswordVerified.
        waitUntil { model.eventsFlow().value is RoomEvent.Policy }
        assertEquals(2, (model.eventsFlow().value as RoomEvent.Policy).type)
        model.handleIntent(LiveIntent.AgreePolicy)
        waitUntil { model.eventsFlow().value is RoomEvent.PasswordSet }
        assertEquals("pw", (model.eventsFlow().value as RoomEvent.PasswordSet).pwd)
        waitUntil { backend.changes.any { it.first == "room/policy" } }
        // The backend records agreeing once, with the policy type 2 as its b parameter.
        assertEquals("2", backend.changes.single { it.first == "room/policy" }.second["b"])
        model.handleIntent(LiveIntent.PasswordVerified)
        waitUntil { model.eventsFlow().value is RoomEvent.PayableEvent }
        assertEquals(30L, (model.eventsFlow().value as RoomEvent.PayableEvent).payable.payPrice)
        // With the 30 left unpaid, the engine never reaches Entered.
        assertTrue(OkeLiveSdk.instance?.connectionState?.value != ConnectionState.Entered)
    }

    @Test
    fun aVipRoomAndAnUnknownRoomEndInTheirErrors() {
        val vip = viewModel(103)
        waitUntil { vip.eventsFlow().value is RoomEvent.ErrorEvent }
        assertEquals(app.getString(com.app.hero.ui.R.string.cant_into_vip_room), (vip.eventsFlow().value as RoomEvent.ErrorEvent).throwable.message)
        // Without this clear, the provider would hand back the VIP model for room 199.
        store.clear()

        val unknown = viewModel(199)
        waitUntil { alert(unknown) != null }
        // An unknown room ends as a toast alert carrying the backend's message, not as a room
        // event.
        assertEquals("no such room", (alert(unknown) as AlertItem.Toast).message)
        assertTrue(OkeLiveSdk.instance?.connectionState?.value != ConnectionState.Entered)
    }

    @Test
    fun switchesToAnotherRoom() {
        val model = viewModel(101)
        waitUntil { OkeLiveSdk.instance?.connectionState?.value == ConnectionState.Entered }
        model.handleIntent(LiveIntent.SwitchRoom(104))
        // Both the model's room info and the engine's room id must move to 104.
        waitUntil { model.roomInfoFlow().value.roomId == 104 && sdk().getRoomId() == 104 }
        assertEquals("Second room", model.roomInfoFlow().value.getRoomName())
        assertEquals(104, sdk().getRoomId())
    }

    private fun entered(roomId: Int = 101): LiveViewModel = viewModel(roomId).also {
        waitUntil { OkeLiveSdk.instance?.connectionState?.value == ConnectionState.Entered }
    }

    @Test
    fun chatsMentionsTagsAndQueuesTheRoomsToasts() {
        val model = entered()
        // Entering queues a welcome toast; NextToast takes it off, so the toast value returns to
        // null.
        waitUntil { model.stateFlow().value.toast.value != null }
        assertTrue(model.stateFlow().value.toast.value!!.text.contains("Welcome"))
        model.handleIntent(LiveIntent.NextToast)
        waitUntil { model.stateFlow().value.toast.value == null }

        val heard = mutableListOf<String>()
        // A second bare client enters room 101 as user 2, with Bob as the nickname in its user
        // data, to receive the mention.
        OkeLive.createOkeLive(object : OkeLiveListener {
            override fun onRecvMsg(aMsg: ByteArray?, aUser: QueueUser?) {
                heard += String(aMsg ?: return)
            }
        }, app).enter(101, 2, """{"nickName":"Bob"}""".toByteArray(), 0)
        model.handleIntent(LiveIntent.SendMention("who sang?", listOf(2)))
        waitUntil { heard.any { "who sang?" in it } }
        assertTrue(heard.any { "who sang?" in it })

        val events = mutableListOf<Any>()
        // Dispatchers.Main runs on the main looper here, so the idle below starts both collectors
        // before the intents are sent.
        val collecting = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            launch { model.effects.collect { events += it } }
            model.stateFlow().value.userEvents.collect { events += it }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val ann = SimpleUserInfo("1", "Ann", "a.png")
        model.handleIntent(LiveIntent.ShowUserProfile(ann))
        model.handleIntent(LiveIntent.TagUser(2))
        waitUntil { events.any { it is LiveEvent.TagUser } && events.any { it is LiveEffect } }
        // The tag carries Bob's name, taken from the data he entered with.
        assertEquals("Bob", events.filterIsInstance<LiveEvent.TagUser>().single().info.userName)
        assertEquals(LiveEffect.ShowUserProfile(ann), events.filterIsInstance<LiveEffect>().single())
        collecting.cancel()
    }

    @Test
    fun editsAndStoresTheRoomSettings() {
        val model = entered()
        model.handleIntent(LiveIntent.UpdateSettings(RoomSettings(title = "Renamed", secretEnabled = true, secret = "s3")))
        // The settings reach the shared repository, where the secret makes the room locked.
        waitUntil { users.rooms.value[101]?.getRoomName() == "Renamed" }
        assertEquals("Renamed", model.roomInfoFlow().value.getRoomName())
        assertTrue(users.rooms.value.getValue(101).isLocked)
    }

    @Test
    fun confirmsTheExitClosesAndReleasesTheRoom() {
        val model = entered()
        var confirmed = false
        model.handleIntent(LiveIntent.ConfirmExit { confirmed = true })
        waitUntil { alert(model) is AlertItem.Dialog }
        val dialog = (alert(model) as AlertItem.Dialog).content
        assertEquals(com.app.hero.ui.R.string.live_exit_room_alert_1, dialog.msgRes)
        // Confirming the dialog runs the callback that was given to ConfirmExit.
        dialog.onConfirm!!()
        assertTrue(confirmed)

        model.handleIntent(LiveIntent.PlaySong(com.app.hero.model.SongLive(Song("Blue"), SongMode.Normal, HostType.Normal)))
        // first reads the engine's current song list.
        waitUntil { runBlocking { sdk().songs.first() }.any { it.songName == "Blue" } }
        assertTrue(runBlocking { sdk().songs.first() }.any { it.songName == "Blue" })

        model.handleIntent(LiveIntent.CloseRoom)
        waitUntil { model.eventsFlow().value == RoomEvent.Closed }
        assertEquals(RoomEvent.Closed, model.eventsFlow().value)
        // Clearing the store after Closed releases the engine; release repeats the clear on an
        // empty store.
        store.clear()
        waitUntil { OkeLiveSdk.instance == null }
        assertEquals(null, OkeLiveSdk.instance)
    }

    @Test
    fun theOlderScreensAskToPayForASongAndAreRefusedUnpaid() {
        entered()
        // The legacy model is built outside the store from a config on a new module, and listens
        // to the same engine once registered.
        val legacy = LegacyViewModel(LiveConfigProvider.createConfig(ViewModelModule()), users)
        legacy.register()
        sdk().retry()
        // After register and retry, the audio focus request shows on the shadow AudioManager.
        waitUntil { shadowOf(app.getSystemService(android.media.AudioManager::class.java)).lastAudioFocusRequest != null }
        assertTrue(shadowOf(app.getSystemService(android.media.AudioManager::class.java)).lastAudioFocusRequest != null)

        waitUntil { OkeLiveSdk.instance?.connectionState?.value == ConnectionState.Entered }
        sdk().addSong(com.app.hero.model.SongLive(Song("Red"), SongMode.Normal, HostType.Normal))
        waitUntil { alertOf(legacy) is AlertItem.Dialog }
        val dialog = (alertOf(legacy) as AlertItem.Dialog)
        assertEquals("Adding a song costs diamonds", dialog.content.content)
        // The dialog is dismissed by its id before its confirm action runs.
        legacy.dispose(dialog.id)
        dialog.content.onConfirm!!()
        waitUntil { alertOf(legacy) is AlertItem.Toast }
        // Confirming ends in the add-song failure toast, and no song/pay record reaches the
        // backend.
        assertEquals(app.getString(com.app.hero.ui.R.string.add_song_fail), (alertOf(legacy) as AlertItem.Toast).message)
        assertTrue(backend.changes.none { it.first == "song/pay" })
        // Putting the model in the store lets release clear it along with the rest.
        store.put("legacy", legacy)
    }

    @Test
    fun hiltsFactoryGivesTheRoomsViewModel() {
        ServerClock.localUid = 1
        System.setProperty("hero.api.url", backend.url)
        val activity = org.robolectric.Robolectric.buildActivity(HiltHost::class.java).setup().get()
        // The activity's default factory builds the model, with the room id passed as default
        // arguments under the same saved-state key.
        val factory = activity.defaultViewModelProviderFactory
        val extras = androidx.lifecycle.viewmodel.MutableCreationExtras(activity.defaultViewModelCreationExtras).apply {
            set(androidx.lifecycle.DEFAULT_ARGS_KEY, android.os.Bundle().apply { putInt("live#room_id", 101) })
        }
        val model = ViewModelProvider(store, factory, extras)[LiveViewModel::class.java]
        waitUntil { OkeLiveSdk.instance?.connectionState?.value == ConnectionState.Entered }
        assertEquals("Free room", model.roomInfoFlow().value.getRoomName())
    }

    @Test
    fun theAppDatabaseIsBuiltByItsMigrations() {
        // Both tables must exist in sqlite_master; use closes the cursor.
        database.database.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('table_10', 'table_30')").use {
            assertEquals(2, it.count)
        }
        // The database must be at version 3 after its migrations.
        assertEquals(3, database.database.version)
    }
}
