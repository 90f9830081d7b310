/*
 * Drives the live room screen end to end under Robolectric. A local BackendServer serves the
 * rooms, bare SDK clients created in the test play the other members, and the signed-in user is
 * always user 1. A test opens LiveActivity on a room id, acts through the user's SDK (sdk()), a
 * member's client or a click, then polls with waitUntil until the screen shows the effect, because
 * the room answers asynchronously. closeScreen tears the room down after each test and waits until
 * the SDK instance and its coroutine scope are gone, so the next room starts clean.
 */
package com.app.hero.ui.page.live

import account.ServerClock
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.fragment.LiveRoomFragment
import backend.BackendServer
import com.app.hero.model.HostType
import com.app.hero.model.MessageType
import com.app.hero.model.SongLive
import com.app.hero.model.SongMode
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.ConnectionState
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.app.hero.ui.page.live.utils.Song
import com.mir.okelive.OkeLive
import com.mir.okelive.OkeLiveListener
import kotlinx.coroutines.isActive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/**
 * JUnit makes a fresh instance for each test, so every test gets its own backend and its own heard
 * list. That is why rooms 212 and 226 can each serve two tests without sharing state.
 */
@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each room carries the settings its test relies on. 201 has one chorus seat, 202 and 227 have
     * two, and 212 has two backgrounds. 216 has a policy, the password pw and an entry price of
     * 30, and 228 lists user 1 as a manager. User 4 is the profile the backend serves, at level 3,
     * and stage 0 is the type 1, status 2 stage that the song page styles itself by.
     */
    private val backend = BackendServer(
        "1.0.0", liveRooms = listOf(
            BackendServer.Room(201, "Karaoke night", owner = 1, chorusSeats = 1),
            BackendServer.Room(202, "Bob's stage", owner = 2, chorusSeats = 2),
            BackendServer.Room(203, "Stage one", owner = 1),
            BackendServer.Room(204, "Stage two", owner = 1),
            BackendServer.Room(205, "Stage three", owner = 1),
            BackendServer.Room(206, "Garage", owner = 1),
            BackendServer.Room(207, "Ranking", owner = 1),
            BackendServer.Room(208, "Bob's ranking", owner = 2),
            BackendServer.Room(209, "Chat room", owner = 2),
            BackendServer.Room(210, "Quiet room", owner = 1),
            BackendServer.Room(211, "Boosts", owner = 1),
            BackendServer.Room(212, "Decor", owner = 1, backgrounds = listOf("sea", "sky")),
            BackendServer.Room(213, "Host music", owner = 1),
            BackendServer.Room(214, "Quiz night", owner = 1),
            BackendServer.Room(215, "Quiz room", owner = 1),
            BackendServer.Room(216, "Gated", owner = 2, policy = 2, password = "pw", entryPrice = 30),
            BackendServer.Room(217, "Full house", owner = 1),
        ) + (218..226).map { BackendServer.Room(it, "Room $it", owner = 1) } + listOf(
            BackendServer.Room(227, "Duets", owner = 1, chorusSeats = 2),
            BackendServer.Room(228, "Managed", owner = 2, managers = listOf(1)),
            BackendServer.Room(229, "Bob's room", owner = 2),
            BackendServer.Room(230, "Picks", owner = 1),
        ),
        users = listOf(BackendServer.User(4, "Dan", level = 3)),
        stages = mapOf(0 to BackendServer.Stage(type = 1, status = 2)),
    )
    /**
     * The open screen's controller, kept for closeScreen. It is null when no screen is open or
     * when a test has destroyed the screen itself.
     */
    private var screen: ActivityController<LiveActivity>? = null

    /** A member of the room: a bare SDK client. */
    private fun member(roomId: Int, userId: Long, name: String, car: String = "") = OkeLive.createOkeLive(object : OkeLiveListener {}, app)
        .also { it.enter(roomId, userId, """{"nickName":"$name","currUserCarImgUrl":"$car"}""".toByteArray(), 0) }

    /** The member orders a song as their client would. */
    private fun OkeLive.order(name: String, singer: String = "Bob") = addSong2(com.app.hero.model.getGson()
        .toJson(com.app.hero.ui.page.live.utils.RoomSong(songId = name.length.toString(), songName = name, userName = singer)).toByteArray(), 1, 0, 0)

    /**
     * The view of the one fragment of type F. single() fails when there is none or more than one,
     * and requireView fails before the view exists.
     */
    private inline fun <reified F : androidx.fragment.app.Fragment> LiveActivity.drawer() =
        supportFragmentManager.fragments.filterIsInstance<F>().single().requireView()

    /** The screen opened the member's page last. */
    private fun assertOpenedPageOf(user: String) = assertTrue(shadowOf(app).nextStartedActivity.getStringExtra("key_url")!!.endsWith("user=$user"))

    /**
     * A RecyclerView's children are only its attached rows, not every adapter item, so a row that
     * is off the screen is missed. Rows without the id are skipped.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /**
     * The items of the latest alert dialog, which is how the action sheets show here.
     */
    private fun sheet() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() }

    /**
     * Signs in as user 1, points the app at the backend and runs the activity to resumed without
     * waiting for the room. The gate test uses this directly because its room is never entered.
     */
    private fun open(roomId: Int): LiveActivity {
        ServerClock.localUid = 1
        System.setProperty("hero.api.url", backend.url)
        screen = Robolectric.buildActivity(LiveActivity::class.java, Intent(app, LiveActivity::class.java).putExtra("live#room_id", roomId)).setup()
        return screen!!.get()
    }

    /**
     * Opens the room and then waits until the SDK reports Entered, so that sdk() is usable
     * afterwards.
     */
    private fun start(roomId: Int) = open(roomId).also {
        waitUntil { OkeLiveSdk.instance?.connectionState?.value == ConnectionState.Entered }
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Null when there is no dialog or when the dialog has no message.
     */
    private fun message() = dialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Tears the room down while its backend still answers, and only then closes the backend.
     */
    @After
    fun close() {
        closeScreen()
        backend.close()
    }

    /** Closes the screen, and waits until its room is torn down, so that the next room starts clean. */
    private fun closeScreen() {
        // Captured before destroy, because the instance is cleared as the room is left and its
        // scope still has to be checked. With no room, the scope check passes at once.
        val room = OkeLiveSdk.instance
        screen?.pause()?.stop()?.destroy()
        waitUntil { OkeLiveSdk.instance == null && room?.scope?.isActive != true }
    }


    /**
     * Returns a view's text as a String, so it compares with plain strings and resource texts.
     */
    private fun LiveActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The view of the single LiveRoomFragment, which holds the link requests, the seats and the
     * user's mic button.
     */
    private fun LiveActivity.panel() = supportFragmentManager.fragments.filterIsInstance<LiveRoomFragment>().single().requireView()

    /** The panel's own view of the id, not a seat's. */
    private inline fun <reified V : View> LiveActivity.panelView(id: Int): V =
        (panel() as android.view.ViewGroup).let { group -> (0 until group.childCount).map(group::getChildAt).first { it.id == id } as V }

    @Test
    fun opensOnTheRoomWithItsNameCountAndPanel() {
        // Member 2 is already in the room when the screen opens.
        val bob = member(201, 2, "Bob")
        val activity = start(201)
        // The name and a non-empty count arrive only after entering, hence the wait.
        waitUntil { activity.text(R.id.room_name) == "Karaoke night" && activity.text(R.id.online_count) != "" }
        assertEquals("Karaoke night", activity.text(R.id.room_name))
        assertTrue(activity.text(R.id.online_count).endsWith("online"))
        assertTrue(activity.panel().isShown)
        bob.exit()
    }

    /** The user's chorus song with its link on, requested by the members: the song's iid. */
    private fun duetRequestedBy(vararg members: OkeLive): Long {
        // Adds the user's chorus song and enables the link only once the song is current. The
        // song's timestamp is the iid that each member's request names.
        sdk().addSong(SongLive(Song("Duet"), SongMode.Chorus, HostType.Normal))
        waitUntil { sdk().currentSong.value != null }
        sdk().setLmEnabled(true)
        return sdk().currentSong.value!!.timestamp.also { iid -> members.forEach { it.reqLm(iid) } }
    }

    @Test
    fun theHostTakesARequestUntilTheSeatsAreFullAndRemovesASeatedMember() {
        val bob = member(201, 2, "Bob")
        val cat = member(201, 3, "Cat")
        val activity = start(201)
        // Room 201 has one chorus seat, so both requests fit in the list but only one can be
        // seated.
        val iid = duetRequestedBy(bob, cat)
        val requests = activity.panel().findViewById<RecyclerView>(R.id.list)
        waitUntil { requests.adapter?.itemCount == 2 && requests.childCount == 2 }
        // The stage shows the link and, to its host, the new requests on its badge.
        val stage = activity.stage() as com.app.hero.ui.page.live.singContent.SingContentFragment3
        // The badge is a private field of the song page, read by reflection. Its number follows
        // the pending requests, 2 here.
        val badge = stage.javaClass.getDeclaredField("badgeDrawable").apply { isAccessible = true }
        waitUntil { (badge.get(stage) as com.google.android.material.badge.BadgeDrawable?)?.number == 2 }
        assertTrue((badge.get(stage) as com.google.android.material.badge.BadgeDrawable).isVisible)
        assertTrue(stage.requireView().findViewById<View>(R.id.lm_user).isShown)
        assertEquals(View.VISIBLE, activity.panelView<View>(android.R.id.text2).visibility)
        // Accepting the first row seats user 2, as the seat's avatar below shows, and leaves one
        // request in the list.
        requests.getChildAt(0).findViewById<Button>(android.R.id.button1).performClick()
        waitUntil { sdk().lmStateFlow?.value?.users?.size == 1 && requests.childCount == 1 }
        // One seat: the link is full, so the other request can't be accepted, only rejected.
        waitUntil { requests.getChildAt(0)?.findViewById<Button>(android.R.id.button1)?.isEnabled == false }
        assertFalse(requests.getChildAt(0).findViewById<Button>(android.R.id.button1).isEnabled)
        val seats = activity.panel().findViewById<RecyclerView>(R.id.lm_list)
        waitUntil { seats.getChildAt(0)?.findViewById<Button>(android.R.id.button1)?.isShown == true }
        // A seat's avatar opens the member's page.
        seats.getChildAt(0).findViewById<View>(R.id.user_avatar).performClick()
        assertOpenedPageOf("2")
        // The host's button on the seat removes the member, which empties the link's users.
        seats.getChildAt(0).findViewById<Button>(android.R.id.button1).performClick()
        waitUntil { sdk().lmStateFlow?.value?.users?.isEmpty() == true }
        assertTrue(sdk().lmStateFlow!!.value.users.isEmpty())
        bob.exit()
        cat.exit()
    }

    @Test
    fun aMemberAppliesCancelsAndLeavesTheMicAfterAsking() {
        // Room 202 belongs to member 2, so the user asks for the mic there as a plain member.
        val bob = member(202, 2, "Bob")
        val activity = start(202)
        // Member 2 adds a chorus song and switches its link on, which makes the user's panel
        // button offer to apply.
        bob.addSong2(com.app.hero.model.getGson().toJson(
            com.app.hero.ui.page.live.utils.RoomSong(songName = "Solo", userName = "Bob", singType = SongMode.Chorus)
        ).toByteArray(), 1, 2, 0)
        waitUntil { sdk().currentSong.value != null }
        bob.setLmSwitch(sdk().currentSong.value!!.timestamp, 0, true)
        val button = activity.panelView<Button>(android.R.id.button1)
        waitUntil { button.isShown && button.text.toString() == activity.getString(R.string.link_microphone_apply) }
        // Applying asks for confirmation first. After that the button turns into cancel, and text1
        // names the singer whose acceptance it waits for.
        button.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { button.text.toString() == activity.getString(R.string.link_microphone_cancel_apply) }
        assertEquals(activity.getString(R.string.link_microphone_waiting_accept_format, "Bob"), activity.panelView<TextView>(android.R.id.text1).text.toString())
        // Cancelling needs no confirmation and brings the apply text back.
        button.performClick()
        waitUntil { button.text.toString() == activity.getString(R.string.link_microphone_apply) }
        assertEquals(activity.getString(R.string.link_microphone_apply), button.text.toString())
        // Seated, the member is asked before leaving the mic.
        button.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { button.text.toString() == activity.getString(R.string.link_microphone_cancel_apply) }
        // Member 2 accepts user 1 on the song's iid, which seats the user; the button then offers
        // to leave the mic.
        bob.acceptLm(sdk().currentSong.value!!.timestamp, 1)
        waitUntil { button.text.toString() == activity.getString(R.string.live_room_cancel_mic) }
        // Only the host removes seated members.
        val seat = activity.panel().findViewById<RecyclerView>(R.id.lm_list).getChildAt(0)
        assertFalse(seat.findViewById<Button>(android.R.id.button1).isShown)
        button.performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.live_room_stop_lm_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { button.text.toString() == activity.getString(R.string.link_microphone_apply) }
        assertEquals(activity.getString(R.string.link_microphone_apply), button.text.toString())
        bob.exit()
    }

    @Test
    fun aRoomRewardShowsOverTheRoom() {
        // A GIFT message with the content rose from member 2 shows the reward view with the gift's
        // name. Tapping the view hides it.
        val bob = member(201, 2, "Bob")
        val activity = start(201)
        bob.sendMsg(com.app.hero.model.getGson().toJson(LiveMessage(type = MessageType.GIFT, content = "rose", sendUserId = "2")).toByteArray(), null)
        waitUntil { activity.findViewById<View>(R.id.reward_result_view)?.isShown == true }
        assertEquals(activity.getString(R.string.reward_result_format, "rose"), activity.text(R.id.reward_text))
        activity.findViewById<View>(R.id.reward_result_view).performClick()
        assertFalse(activity.findViewById<View>(R.id.reward_result_view).isShown)
        bob.exit()
    }

    @Test
    fun aKickedMemberIsToldAndTheScreenCloses() {
        // User 9's client removes user 1, the signed-in user. The screen must explain that in a
        // dialog and finish on confirmation.
        val host = OkeLive.createOkeLive(object : OkeLiveListener {}, app).also { it.enter(201, 9, "{}".toByteArray(), 1) }
        val activity = start(201)
        host.deleteUser(1)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.be_kick), shadowOf(dialog).message.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        host.exit()
    }

    /**
     * The song page inside LiveSingFragment's own fragment manager; null while there is no song.
     */
    private fun LiveActivity.stage() = supportFragmentManager.fragments.filterIsInstance<app.live.fragment2.LiveSingFragment>()
        .single().childFragmentManager.findFragmentById(android.R.id.content)

    @Test
    fun theStageShowsNothingWithoutASongAndTheChallengeForAChallengeSong() {
        val activity = start(203)
        // With no current song there is no song page at all.
        assertEquals(null, activity.stage())
        // An AIQA song gets the challenge page, SingContentFragment2.
        sdk().addSong(SongLive(Song("Quiz"), SongMode.Normal, HostType.AIQA))
        waitUntil { activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment2 }
        assertTrue(activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment2)
        // The challenge page gets the song and the prepared page view, and hands its results back to the screen.
        val challenge = com.app.hero.ui.page.live.utils.AiChallengeManager.getInstance()!!
        waitUntil { challenge.currentSong?.songName == "Quiz" }
        val page = activity.stage()!!.requireView().findViewById<com.app.hero.ui.page.live.components.KtvAiChallengeWebView>(R.id.challenge_webview)
        // The page on screen is the manager's own web view, so isOtherWebView answers false.
        assertFalse(challenge.isOtherWebView(page))
        assertTrue(page.settings.javaScriptEnabled)
        // The error callback takes a user id and opens that member's page.
        challenge.errorCallback!!("2")
        assertOpenedPageOf("2")
    }

    @Test
    fun theSongPageFollowsTheLyricWearsTheStageHidesTheSingerOnAskingAndOpensTheirPage() {
        // Writes the lyric file for song id 4 before the room opens. The file is an Int 0 followed
        // by two LRC lines timed at half a second and at two seconds, encoded by LyricCodec.
        LiveSongs.toLyricSource(com.app.hero.ui.page.live.utils.RoomSong(songId = "4")).apply { parentFile?.mkdirs() }.writeBytes(
            storage.LyricCodec.encode(okio.Buffer().writeInt(0).writeUtf8("[00:00.50]Rain falls\n[00:02.00]on the town").readByteArray())
        )
        val activity = start(205)
        sdk().addSong(SongLive(Song("Rain"), SongMode.Normal, HostType.Normal))
        waitUntil { activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment3 }
        val page = activity.stage()!!.requireView()
        val lyric = page.findViewById<TextView>(R.id.lyric)
        // The lyric view moves from the first line to the second as the song's time passes those
        // marks.
        waitUntil { lyric.text.toString() == "Rain falls" }
        assertEquals("Rain falls", lyric.text.toString())
        waitUntil { lyric.text.toString() == "on the town" }
        assertEquals("on the town", lyric.text.toString())
        // The room's stage (type 1, status 2) turns the singer's name and the controls white on dark.
        val name = page.findViewById<TextView>(R.id.user_name)
        waitUntil { name.currentTextColor == android.graphics.Color.WHITE }
        assertEquals(android.graphics.Color.parseColor("#33000000"), page.findViewById<Button>(R.id.first_button).backgroundTintList!!.defaultColor)
        // The user is the singer, so the avatar opens user 1's own page.
        page.findViewById<View>(R.id.user_avatar).performClick()
        assertOpenedPageOf("1")
        // Auto-hide keeps only the lyric of a song that has one.
        prefs.SpStore.put("song_auto_hide", true)
        waitUntil { !name.isShown }
        assertFalse(page.findViewById<View>(R.id.user_avatar).isShown)
        assertTrue(lyric.isShown)
        prefs.SpStore.put("song_auto_hide", false)
    }

    @Test
    fun backWhileSingingAsksFirstAndFinishingClosesTheRoom() {
        val activity = start(204)
        sdk().addSong(SongLive(Song("Rain"), SongMode.Normal, HostType.Normal))
        waitUntil { activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment3 }
        assertTrue(activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment3)
        // The song page names its singer.
        val singer = activity.stage()!!.requireView().findViewById<TextView>(R.id.user_name)
        waitUntil { singer.text.isNotEmpty() }
        assertEquals(sdk().currentSong.value!!.userName, singer.text.toString())
        // Back during the user's own song asks with live_exit_room_alert_1 instead of leaving.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.live_exit_room_alert_1), shadowOf(ask).message.toString())
        // Continuing keeps the room.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !ask.isShowing }
        assertFalse(activity.isFinishing)
        // The second back shows a new dialog, told apart from the first one by identity; its
        // negative button leaves and finishes the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { it != ask && it.isShowing } == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theDrawerShowsTheVehiclesAndAMembersMenuFromOne() {
        // Nobody else is in room 206 at first, so the vehicle list shows its empty view.
        val activity = start(206)
        val vehicles = activity.drawer<com.app.hero.ui.page.live.audience.AudienceFragment>()
        waitUntil { vehicles.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, vehicles.findViewById<View>(R.id.empty).visibility)
        // Member 2 enters with a car picture. Tapping the online count opens the drawer, whose
        // list then shows that member.
        val bob = member(206, 2, "Bob", car = "car.png")
        activity.findViewById<View>(R.id.online_count).performClick()
        val list = vehicles.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.childCount == 1 }
        assertEquals("Bob", list.getChildAt(0).findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals(View.GONE, vehicles.findViewById<View>(R.id.empty).visibility)
        // The vehicle opens an action sheet with the profile first, while a tap on the row itself
        // opens the member's page.
        list.getChildAt(0).findViewById<View>(R.id.user_vehicle).performClick()
        assertEquals(activity.getString(R.string.user_action_profile), sheet().first())
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        assertOpenedPageOf("2")
        bob.exit()
    }

    /**
     * The taller h1200dp screen keeps all six rows attached (three songs and three members),
     * because texts only sees attached rows.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    fun theRankingListsTheSongsThenTheAudienceAndTheHostsMenuActsOnTheQueue() {
        val bob = member(207, 2, "Bob")
        // User 4 enters with an empty name, and the row shows the name the backend serves for that
        // user.
        val dan = member(207, 4, "")
        val activity = start(207)
        sdk().addSong(SongLive(Song("Rain"), SongMode.Normal, HostType.Normal))
        waitUntil { sdk().currentSong.value != null }
        bob.order("Fog")
        bob.order("Hail")
        activity.findViewById<View>(R.id.online_count).performClick()
        val list = activity.drawer<com.app.hero.ui.page.live.audience.AudienceListFragment>() as RecyclerView
        // Three songs, then the three members; Dan's profile is loaded from the backend.
        waitUntil { list.texts(R.id.song_title) == listOf("«Rain»", "«Fog»", "«Hail»") && list.texts(R.id.user_name).drop(3).containsAll(listOf("Bob", "Dan")) }
        assertTrue(list.texts(R.id.user_name).drop(3).containsAll(listOf("Bob", "Dan")))
        // Only the playing song, the first row, shows the wave.
        assertEquals(listOf(true, false, false), (0..2).map { list.getChildAt(it).findViewById<View>(R.id.song_wave).visibility == View.VISIBLE })
        // The host's menu on Bob's last song: no moving down from the end.
        list.getChildAt(2).performClick()
        assertEquals(listOf("Pin", "Move up", "Delete", "Remove from the room", "See info"), sheet())
        // Item 1 is Move up, so Hail goes ahead of Fog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        waitUntil { sdk().songQueue.map { it.songName } == listOf("Rain", "Hail", "Fog") }
        assertEquals(listOf("Rain", "Hail", "Fog"), sdk().songQueue.map { it.songName })
        // The playing song can only be deleted.
        list.getChildAt(0).performClick()
        assertEquals(listOf("Delete the current song", "See info"), sheet())
        // A boost shows on the song's badge, which opens the song's boosters.
        val fog = sdk().songQueue.last().timestamp
        // User 4 boosts Fog once. The boosted song lands on row 1, whose badge reads x1 and opens
        // the boosters screen with Fog's iid.
        dan.prioritySong(fog, 0, false, 1)
        waitUntil { list.getChildAt(1)?.findViewById<TextView>(R.id.song_honor)?.text?.toString() == "x1" }
        list.getChildAt(1).findViewById<View>(R.id.song_honor).performClick()
        assertEquals(fog, shadowOf(app).nextStartedActivity.getLongExtra("iid", 0))
        list.getChildAt(1).findViewById<View>(R.id.user_avatar).performClick()
        assertOpenedPageOf("2")
        bob.exit()
        dan.exit()
    }

    @Test
    fun aMembersMenuHoldsOnlyTheirOwnSongsEntriesAndOtherSongsOpenTheSinger() {
        // Room 208 belongs to member 2, so the user's menu is a plain member's. Member 2's Fog
        // plays first and the user's Rain is row 1, followed by the two members.
        val bob = member(208, 2, "Bob")
        val activity = start(208)
        bob.order("Fog")
        sdk().addSong(SongLive(Song("Rain"), SongMode.Normal, HostType.Normal))
        activity.findViewById<View>(R.id.online_count).performClick()
        val list = activity.drawer<com.app.hero.ui.page.live.audience.AudienceListFragment>() as RecyclerView
        waitUntil { list.childCount == 4 }
        list.getChildAt(1).performClick()
        assertEquals(listOf("Delete", "See info"), sheet())
        val menu = ShadowAlertDialog.getLatestAlertDialog()
        // A tap on member 2's song opens no menu (the latest dialog stays the same one) and opens
        // the singer's page instead.
        list.getChildAt(0).performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == menu)
        assertOpenedPageOf("2")
        bob.exit()
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    fun theChatShowsEachLineInItsSendersStyleAndItsTapsOpenTheNamedMember() {
        // Member 2 owns room 209. The message content puts the sender's name and a colon before
        // hi, and the content row shows only "hi".
        val bob = member(209, 2, "Bob")
        val activity = start(209)
        bob.sendMsg(com.app.hero.model.getGson().toJson(LiveMessage(type = MessageType.TEXT, content = "Bob:hi", sendUserId = "2", sendUserName = "Bob")).toByteArray(), null)
        bob.order("Fog")
        // Tall enough for every line.
        val chat = activity.findViewById<RecyclerView>(R.id.chat_list).apply { layoutParams = layoutParams.apply { height = 600 * resources.displayMetrics.density.toInt() } }
        // The first attached chat row whose content reads exactly the given text, or null.
        fun row(text: String) = (0 until chat.childCount).map(chat::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.content).text.toString() == text }
        waitUntil { row("hi") != null && row("Bob ordered the song Fog") != null }
        // The owner's line: their name in red, with the role's name.
        assertEquals(0xFFED485C.toInt(), row("hi")!!.findViewById<TextView>(R.id.user_name).currentTextColor)
        assertEquals(activity.getString(R.string.owner), row("hi")!!.findViewById<TextView>(R.id.user_role).text.toString())
        // A notice: a member's cream name, no level or role; the name it tags is coloured and opens the member.
        val notice = row("Bob ordered the song Fog")!!
        assertEquals(0xFFFFE9C3.toInt(), notice.findViewById<TextView>(R.id.user_name).currentTextColor)
        assertEquals(View.GONE, notice.findViewById<View>(R.id.user_level).visibility)
        val text = notice.findViewById<TextView>(R.id.content).text as android.text.Spanned
        // There is exactly one coloured span, the tagged name, and one clickable span, which opens
        // member 2.
        assertEquals(1, text.getSpans(0, text.length, android.text.style.ForegroundColorSpan::class.java).size)
        text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).single().onClick(notice)
        assertOpenedPageOf("2")
        row("hi")!!.findViewById<View>(R.id.user_name).performClick()
        assertOpenedPageOf("2")
        bob.exit()
    }

    @Test
    fun aPrivateLinesSenderOpensTheirChatWithTheirProfileFetched() {
        // The user card of user 4 opens the private chat. That user is not in room 210, so the
        // chat reads offline once the backend's profile has filled in the name.
        val activity = start(210)
        activity.showUserCard(com.app.hero.model.SimpleUserInfo("4"))
        val chat = Robolectric.buildActivity(com.app.hero.ui.page.live.audience.LivePrivateChatActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { chat.findViewById<TextView>(R.id.user_name).text.toString() == "Dan" }
        assertEquals("Dan", chat.findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals(chat.getString(R.string.user_offline), chat.findViewById<TextView>(R.id.online).text.toString())
        // Opened with the whole profile, the chat keeps the level it was given.
        val whole = Robolectric.buildActivity(com.app.hero.ui.page.live.audience.LivePrivateChatActivity::class.java,
            Intent(app, com.app.hero.ui.page.live.audience.LivePrivateChatActivity::class.java).putExtra("recUserId", "4")
                .putExtra("recUserName", "Dan").putExtra("recUserHeadUrl", "d.png").putExtra("recUserLv", 3)).setup().get()
        // Given recUserLv 3 in the intent, the chat's view model keeps level 3 in its state.
        assertEquals(3, androidx.lifecycle.ViewModelProvider(whole)[com.app.hero.ui.page.live.audience.LivePrivateChatViewModel::class.java].state.value.userLevel)
    }

    @Test
    fun aSongsBoostersListUnderTheirCountAndOpenTheirActions() {
        // Members 2 and 4 join room 211. Member 2 orders Fog after the user's Rain, and member 4
        // boosts Fog once.
        val bob = member(211, 2, "Bob")
        val dan = member(211, 4, "Dan")
        start(211)
        sdk().addSong(SongLive(Song("Rain"), SongMode.Normal, HostType.Normal))
        waitUntil { sdk().currentSong.value != null }
        bob.order("Fog")
        waitUntil { sdk().songQueue.size == 2 }
        val fog = sdk().songQueue.last().timestamp
        dan.prioritySong(fog, 0, false, 1)
        // Opens the boosters screen for a song iid; its title shows how many boosted the song.
        fun boosters(iid: Long) = Robolectric.buildActivity(com.app.hero.ui.page.live.priority.PriorityActivity::class.java,
            Intent(app, com.app.hero.ui.page.live.priority.PriorityActivity::class.java).putExtra("iid", iid)).setup().get()
        val screen = boosters(fog)
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitUntil { screen.findViewById<TextView>(R.id.title).text.toString() == "1" && list.texts(R.id.user_name) == listOf("Dan") }
        assertEquals(listOf("Dan"), list.texts(R.id.user_name))
        list.getChildAt(0).performClick()
        // Item 0 of the booster's action sheet opens their page, addressed here by name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertOpenedPageOf("Dan")
        // A song the room doesn't have has no boosters.
        val none = boosters(999)
        waitUntil { none.findViewById<TextView>(R.id.title).text.toString() == "0" }
        assertEquals(0, none.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        bob.exit()
        dan.exit()
    }

    @Test
    fun theBackgroundPickerSetsTheRoomsBackgroundForEveryMember() {
        // Member 2's client records what it hears in heard, so the broadcast of the new background
        // can be checked.
        val bob = listener(212, 2, "{}")
        start(212)
        val picker = Robolectric.buildActivity(com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity::class.java).setup().get()
        val choices = picker.findViewById<android.widget.RadioGroup>(R.id.backgrounds)
        waitUntil { choices.childCount == 2 }
        // The picker starts checked on the first of the room's two backgrounds.
        assertEquals(choices.getChildAt(0).id, choices.checkedRadioButtonId)
        choices.check(choices.getChildAt(1).id)
        picker.findViewById<View>(R.id.apply).performClick()
        waitUntil { picker.isFinishing }
        // Applying stores the choice on the backend under room/background with c set to bg/sky,
        // and only then does the room hear it.
        assertTrue(backend.changes.any { it.first == "room/background" && it.second["c"] == "bg/sky" })
        waitUntil { heard.any { "bg/sky" in it } }
        assertTrue(heard.any { "bg/sky" in it })
        // A member's client takes the decoration another member sends.
        bob.sendMsg(com.app.hero.model.getGson().toJson(LiveMessage(type = MessageType.ROOM_DECORATE_BG,
            otherMsgElement = com.app.hero.ui.page.live.utils.LiveRoomModels.RoomDecorateBg(url = "bg/sea").toJsonElement())).toByteArray(), null)
        // The user's SDK takes the decoration sent by member 2 and updates roomInfo's background
        // url.
        waitUntil { sdk().roomInfo().value.roomDecorate?.backgroundInfo?.url == "bg/sea" }
        assertEquals("bg/sea", sdk().roomInfo().value.roomDecorate?.backgroundInfo?.url)
        // The backend serves the picked background back: in the room opened again, the picker starts on it.
        closeScreen()
        start(212)
        val again = Robolectric.buildActivity(com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity::class.java).setup().get()
        val reopened = again.findViewById<android.widget.RadioGroup>(R.id.backgrounds)
        waitUntil { reopened.childCount == 2 }
        assertEquals(reopened.getChildAt(1).id, reopened.checkedRadioButtonId)
        bob.exit()
    }

    /**
     * A copy-on-write list, so a client's callbacks can add to it while a test reads it.
     */
    private val heard = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** A member whose client keeps what it hears in [heard]. */
    private fun listener(roomId: Int, userId: Long, data: String) = OkeLive.createOkeLive(object : OkeLiveListener {
        // A null message is skipped. The bytes become text in the platform's default charset.
        override fun onRecvMsg(aMsg: ByteArray?, aUser: com.mir.okelive.QueueUser?) { heard += String(aMsg ?: return) }
    }, app).also { it.enter(roomId, userId, data.toByteArray(), 0) }

    @Test
    fun aBackgroundTheBackendRefusesIsNotSentToTheRoom() {
        start(212)
        val picker = Robolectric.buildActivity(com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity::class.java).setup().get()
        val choices = picker.findViewById<android.widget.RadioGroup>(R.id.backgrounds)
        waitUntil { choices.childCount == 2 }
        // With the backend closed, applying fails: the picker shows a toast and stays open.
        backend.close()
        picker.findViewById<View>(R.id.apply).performClick()
        waitUntil { org.robolectric.shadows.ShadowToast.getLatestToast() != null }
        assertFalse(picker.isFinishing)
        assertTrue(heard.isEmpty())
    }

    /** The device's songs, as its media store lists them. */
    class DeviceSongs : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with the same two songs, whatever the uri, projection or selection,
         * while the write methods do nothing. The test registers it under the media authority.
         */
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            android.database.MatrixCursor(arrayOf("_id", "title", "_data")).apply {
                addRow(arrayOf("1", "Sea song", "/music/sea.mp3"))
                addRow(arrayOf("2", "Sky song", "/music/sky.mp3"))
            }
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun theHostPlaysTheDevicesSongsUnderTheRoomAndTheHostControlsGoThroughTheRoom() {
        Robolectric.setupContentProvider(DeviceSongs::class.java, "media")
        start(213)
        // The host music screen lists the provider's two songs, plays the one tapped and shows
        // what plays.
        val host = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val list = host.findViewById<android.widget.ListView>(R.id.list)
        val playing = host.findViewById<TextView>(R.id.playing)
        waitUntil { list.adapter?.count == 2 }
        shadowOf(list).performItemClick(1)
        waitUntil { playing.text.toString() == "Sky song" }
        assertEquals("Sky song", playing.text.toString())
        host.findViewById<View>(R.id.pause).performClick()
        waitUntil { playing.text.toString() == host.getString(R.string.host_music_stopped) }
        // Volume progress 40 reads back from the SDK as 0.4.
        host.findViewById<android.widget.SeekBar>(R.id.volume).progress = 40
        assertEquals(0.4f, sdk().getVoiceVolume(), 0.001f)
        val controls = androidx.lifecycle.ViewModelProvider(host)[com.app.hero.ui.page.live.compere.CompereViewModel::class.java]
        // Sends one intent to the screen's CompereViewModel, runs the main looper so the screen
        // updates, and returns what plays now.
        fun after(intent: compere.CompereIntent): String {
            controls.handleIntent(intent)
            shadowOf(Looper.getMainLooper()).idle()
            return playing.text.toString()
        }
        // Expected in order: End gives Sky song, Open gives Sea song, SelectAnt(1) gives Sky song,
        // ChooseUser("1") gives Sea song, Close gives No music, End gives Sea song, and Stop gives
        // No music.
        assertEquals(listOf("Sky song", "Sea song", "Sky song", "Sea song", "No music", "Sea song", "No music"), listOf(
            after(compere.CompereIntent.End), after(compere.CompereIntent.Open), after(compere.CompereIntent.SelectAnt(1)),
            after(compere.CompereIntent.ChooseUser("1")), after(compere.CompereIntent.Close), after(compere.CompereIntent.End),
            after(compere.CompereIntent.Stop),
        ))
    }

    @Test
    fun theChallengePageLoadsForItsSingerAndTalksWithTheAppThroughItsBridge() {
        val activity = start(214)
        // The song carries a page archive URL on the backend, and the web view ends up loading
        // player.html.
        sdk().addSong(SongLive(Song("Quiz", backend.url + "web/quiz.zip"), SongMode.Normal, HostType.AIQA))
        waitUntil { activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment2 }
        val page = activity.stage()!!.requireView().findViewById<com.app.hero.ui.page.live.components.KtvAiChallengeWebView>(R.id.challenge_webview)
        waitUntil { shadowOf(page).lastLoadedUrl?.endsWith("player.html") == true }
        assertTrue(shadowOf(page).lastLoadedUrl!!.endsWith("player.html"))
        val challenge = com.app.hero.ui.page.live.utils.AiChallengeManager.getInstance()!!
        // Reads the last script call the app made on the page. The argument between (' and ') is
        // URL-decoded and parsed, so f('%7B%22a%22%3A1%7D') gives {"a":1}. The result is null
        // while nothing has been evaluated.
        fun sent() = page.sent()
        // What goes to the page before it is ready waits for the handshake.
        challenge.sendInputText("forty-two")
        assertEquals(null, sent())
        // call URL-encodes the JSON and hands it to a fresh WebViewJsHandler, as the page's script
        // would. informAppLoadWebFinish is the handshake, and the input queued before it goes out
        // now under result.
        call("""{"method":"informAppLoadWebFinish"}""")
        waitUntil { sent() != null }
        assertEquals("forty-two", sent()!!.getString("result"))
        // The page's request goes through the app, and the answer comes back; a request that fails comes back as an error.
        call("""{"method":"informAppHttpRequest","url":"${backend.url}quiz/answer","data":"42","needCallBack":true}""")
        waitUntil { sent()?.optString("method") == "infoAppHttpResponse" }
        assertEquals("42", sent()!!.getJSONObject("data").getString("answer"))
        // The request to port 1 fails, and the page gets an error whose data.o is 1.
        call("""{"method":"informAppHttpRequest","url":"http://127.0.0.1:1/quiz","data":"","needCallBack":true}""")
        waitUntil { sent()?.optJSONObject("data")?.optInt("o") == 1 }
        assertEquals(1, sent()!!.getJSONObject("data").getInt("o"))
        // An unknown call changes nothing; asking for a member's panel opens their page.
        val last = shadowOf(page).lastEvaluatedJavascript
        call("""{"method":"informAppDance"}""")
        call("""{"method":"informAppShowUserPanel","userId":"2"}""")
        // peek leaves the started activity in place for assertOpenedPageOf to consume.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(last, shadowOf(page).lastEvaluatedJavascript)
        assertOpenedPageOf("2")
    }

    /** The page calls the app as its script would. */
    private fun call(json: String) = com.app.hero.ui.page.live.utils.WebViewJsHandler().handleJSCall(java.net.URLEncoder.encode(json, "UTF-8"))

    /** What the app last sent to the page. */
    private fun android.webkit.WebView.sent() = shadowOf(this).lastEvaluatedJavascript
        ?.let { org.json.JSONObject(java.net.URLDecoder.decode(it.substringAfter("('").substringBefore("')"), "UTF-8")) }

    @Test
    fun theChallengePageHearsAnswersMembersAndVolumesAndItsCallsReachTheStage() {
        // A local speech server, set as the speech SDK's server URL before the room opens.
        val speech = speech.SpeechServer()
        com.dalravik.speech.SpeechConfig.getInstance().serverUrl = speech.url
        val bob = listener(215, 2, """{"nickName":"Bob"}""")
        val activity = start(215)
        // A challenge song of type 8 whose page archive is on the backend.
        sdk().addSong(SongLive(Song("Quiz", backend.url + "web/quiz.zip", songType = 8), SongMode.Normal, HostType.AIQA))
        waitUntil { activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment2 }
        val page = activity.stage()!!.requireView().findViewById<com.app.hero.ui.page.live.components.KtvAiChallengeWebView>(R.id.challenge_webview)
        waitUntil { shadowOf(page).lastLoadedUrl != null }
        call("""{"method":"informAppLoadWebFinish"}""")
        // Spoken answers: the room's microphone goes to the speech server, its results to the page.
        call("""{"method":"informAppStartSpeech"}""")
        waitUntil { page.sent()?.optString("method") == "infoAppStartSpeech" }
        // On every poll, feeds the room's microphone a 3200-byte buffer with nonzero odd bytes,
        // until the page receives a speech response; that response's isFinal is 0.
        waitUntil {
            sdk().on16kBufOut(ByteArray(3200) { if (it % 2 == 1) 20 else 0 }, 3200)
            page.sent()?.optString("method") == "infoAppSpeechResponse"
        }
        assertEquals(0, page.sent()!!.getInt("isFinal"))
        call("""{"method":"informAppStopSpeech"}""")
        // A member's profile, the volumes and the headset, as the page asks for them.
        call("""{"method":"informAppGetUserInfo","userId":"2"}""")
        // The user-info answer carries the profile as URL-encoded JSON in data. The helper returns
        // null until that answer is the last one sent.
        fun user() = page.sent()?.takeIf { it.optString("method") == "infoAppUserInfoResponse" }
            ?.let { org.json.JSONObject(java.net.URLDecoder.decode(it.getString("data"), "UTF-8")) }
        waitUntil { user()?.optString("userName") == "Bob" }
        assertEquals("Bob", user()!!.getString("userName"))
        call("""{"method":"informAppSetAccompVolume","volume":0.3}""")
        call("""{"method":"informAppGetAccompVolume"}""")
        waitUntil { page.sent()?.optString("method") == "infoAppGetAccompVolumeResponse" }
        assertEquals(0.3, page.sent()!!.getDouble("volume"), 0.001)
        call("""{"method":"informAppCheckHeadsetInserted"}""")
        waitUntil { page.sent()?.optString("method") == "infoAppHeadsetInsertedResponse" }
        assertEquals(0, page.sent()!!.getInt("result"))
        // A member coming in is told to the page.
        val cat = member(215, 3, "Cat")
        waitUntil { page.sent()?.optString("method") == "infoAppUserEnter" }
        assertEquals("3", page.sent()!!.getString("userId"))
        // The page's result, with the members it names, is said in the room.
        call("""{"method":"informAppSendMessage","data":"Bob wins","userIds":"2"}""")
        waitUntil { heard.any { "Bob wins" in it } }
        assertTrue(heard.any { "Bob wins" in it })
        // Leaving the stage clears the manager.
        screen!!.pause().stop().destroy()
        // Cleared so that close() does not destroy the screen a second time.
        screen = null
        // Passes when the manager is gone or no longer counts this page as its own.
        assertTrue(com.app.hero.ui.page.live.utils.AiChallengeManager.getInstance()?.isOtherWebView(page) != false)
        bob.exit()
        cat.exit()
        speech.close()
    }

    @Test
    fun theGatesAskForTheRulesThenThePasswordTillItMatchesAndAnUnpaidRoomCloses() {
        // Uses open, not start, because the gates come before the room is entered.
        val activity = open(216)
        waitUntil { message() == activity.getString(R.string.live_policy) }
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { message() == activity.getString(R.string.live_password) }
        // The password dialog's view is the EditText the answer is typed into.
        val ask = dialog()
        (shadowOf(ask).view as android.widget.EditText).setText("nope")
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // A wrong password brings a new password dialog and a toast.
        waitUntil { dialog() != ask }
        assertEquals(activity.getString(R.string.live_password_wrong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(dialog() != ask && message() == activity.getString(R.string.live_password))
        (shadowOf(dialog()).view as android.widget.EditText).setText("pw")
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The right password moves on to the price, whose message contains 30.
        waitUntil { message()?.contains("30") == true }
        assertTrue(message()!!.startsWith(activity.getString(R.string.live_room_price, "")))
        // Confirming the price finishes the screen, and the SDK never reaches Entered.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertTrue(OkeLiveSdk.instance?.connectionState?.value != ConnectionState.Entered)
    }

    @Test
    fun theRoomsToastsShowOnScreen() {
        val bob = member(217, 2, "Bob")
        start(217)
        // A SYSTEM message from a member shows its content as a toast.
        bob.sendMsg(com.app.hero.model.getGson().toJson(LiveMessage(type = MessageType.SYSTEM, content = "Gift hall reached level 4", sendUserId = "2")).toByteArray(), null)
        waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Gift hall reached level 4" }
        assertEquals("Gift hall reached level 4", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        bob.exit()
    }

    @Test
    fun theCountHoldsEveryMemberOfTheRoom() {
        val bob = member(218, 2, "Bob")
        val cat = member(218, 3, "Cat")
        val activity = start(218)
        // The count includes the user: two members plus user 1 make 3, and it drops to 2 after
        // member 2 leaves.
        waitUntil { activity.text(R.id.online_count) == activity.getString(R.string.online_count_format, 3) }
        assertEquals(activity.getString(R.string.online_count_format, 3), activity.text(R.id.online_count))
        bob.exit()
        waitUntil { activity.text(R.id.online_count) == activity.getString(R.string.online_count_format, 2) }
        assertEquals(activity.getString(R.string.online_count_format, 2), activity.text(R.id.online_count))
        cat.exit()
    }

    @Test
    fun aLostConnectionReconnectsOnTheScreenMadeAgainOrLeavesTheRoom() {
        // Member 2's client records the ids of the members it sees leave.
        val exits = java.util.concurrent.CopyOnWriteArrayList<Long>()
        val bob = OkeLive.createOkeLive(object : OkeLiveListener {
            override fun onUserExit(aUser: com.mir.okelive.QueueUser?) { exits += aUser!!.userId }
        }, app).also { it.enter(219, 2, "{}".toByteArray(), 0) }
        start(219)
        // Simulates a dropped connection, after which the screen asks whether to reconnect.
        sdk().onDisConnected()
        waitUntil { message() == app.getString(R.string.live_disconnect) && dialog().isShowing }
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The first wait lets the screen either be recreated or re-enter directly; after that the
        // SDK must be Entered again.
        waitUntil { screen!!.get().isChangingConfigurations || sdk().connectionState.value == ConnectionState.Entered }
        waitUntil { sdk().connectionState.value == ConnectionState.Entered }
        assertEquals(ConnectionState.Entered, sdk().connectionState.value)
        sdk().onDisConnected()
        waitUntil { message() == app.getString(R.string.live_disconnect) && dialog().isShowing }
        // Declining leaves the room, so member 2 sees user 1 exit and the screen finishes.
        dialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { 1L in exits }
        assertTrue(1L in exits)
        assertTrue(screen!!.get().isFinishing)
        bob.exit()
    }

    @Test
    fun backAsksExactlyWhileTheUserSings() {
        val bob = member(220, 2, "Bob")
        val activity = start(220)
        // Member 2's Fog plays first and the user's Rain waits behind it. nextSong from member 2
        // then makes Rain current.
        bob.order("Fog")
        sdk().addSong(SongLive(Song("Rain"), SongMode.Normal, HostType.Normal))
        waitUntil { activity.stage() != null }
        // The user's song after someone else's: back asks first.
        bob.nextSong()
        waitUntil { sdk().currentSong.value?.songName == "Rain" && activity.stage() != null }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { dialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.live_exit_room_alert_1), message())
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Someone else's song after the user's: back leaves.
        bob.order("Hail")
        bob.nextSong()
        waitUntil { sdk().currentSong.value?.songName == "Hail" }
        // The earlier dialog, kept to show that back opens no new one and simply finishes.
        val asked = dialog()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertTrue(dialog() == asked && !asked.isShowing)
        bob.exit()
    }

    @Test
    fun aFreeOrderAsksNothingAndTheLastSongSkippedOrGivenUpLeavesNoSong() {
        val activity = start(221)
        sdk().addSong(SongLive(Song("Willow"), SongMode.Normal, HostType.Normal))
        waitUntil { sdk().currentSong.value?.songName == "Willow" }
        // Fifty idles of 20 ms let one second of main-looper time pass, so a toast or dialog
        // posted by the order in that time would show.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) }
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast(activity.getString(R.string.get_data_fail)))
        assertEquals(null, dialog())
        val stage = androidx.lifecycle.ViewModelProvider(activity)[LiveViewModel::class.java].uiState
        // Skipping the only song leaves no current song, and the stage switches to NoSongContent.
        sdk().skipSong()
        waitUntil { sdk().currentSong.value == null && stage.value.singContent == LiveSingContent.NoSongContent }
        assertEquals(LiveSingContent.NoSongContent, stage.value.singContent)
        sdk().addSong(SongLive(Song("Aspen"), SongMode.Normal, HostType.Normal))
        waitUntil { sdk().currentSong.value?.songName == "Aspen" }
        // Giving up the new sole song likewise leaves no current song.
        sdk().giveUpSing()
        waitUntil { sdk().currentSong.value == null }
        assertEquals(null, sdk().currentSong.value)
    }

    @Test
    fun pinPutsTheSongNextWithNoBoost() {
        val bob = member(222, 2, "Bob")
        start(222)
        sdk().addSong(SongLive(Song("Rain"), SongMode.Normal, HostType.Normal))
        waitUntil { sdk().currentSong.value != null }
        bob.order("Harbor")
        bob.order("Comet")
        waitUntil { sdk().songQueue.size == 3 }
        // Member 2 boosts Harbor, second in the queue. Pinning Comet then puts it right after the
        // playing song, ahead of the boosted one.
        bob.prioritySong(sdk().songQueue[1].timestamp, 0, false, 1)
        sdk().pinSong(sdk().songQueue.last().timestamp)
        waitUntil { sdk().songQueue.map { it.songName } == listOf("Rain", "Comet", "Harbor") }
        assertEquals(listOf("Rain", "Comet", "Harbor"), sdk().songQueue.map { it.songName })
        // The pin adds no booster, so the one boost on Harbor stays the only entry.
        assertEquals(1, sdk().liveDao.priorityUsers.value.values.sumOf { it.size })
        bob.exit()
    }

    /** Bob's song, then the user's, which the room picks: the user's countdown shows. */
    private fun pickMySong(roomId: Int): Pair<OkeLive, com.mir.okelive.QueueSong> {
        // Member 2 orders Fog and the user adds Rain, so the user's song is last of the two.
        val bob = member(roomId, 2, "Bob")
        start(roomId)
        bob.order("Fog")
        sdk().addSong(SongLive(Song("Rain"), SongMode.Normal, HostType.Normal))
        waitUntil { sdk().songQueue.size == 2 }
        // A QueueSong built on the user's song's timestamp, fed to onSpecifySing as the room's
        // pick.
        val mine = com.mir.okelive.QueueSong(sdk().songQueue.last().timestamp, 1, ByteArray(0), 0)
        sdk().onSpecifySing(mine)
        waitUntil { dialog()?.isShowing == true }
        return bob to mine
    }

    @Test
    fun thePickedSingerSeesTheCountdownStartsInHdOrGivesUpAtTheTimeout() {
        val (bob, mine) = pickMySong(223)
        val view = dialog().window!!.decorView
        // The countdown reads between 10 and 15 seconds, such as 15s or 12s.
        assertTrue(view.findViewById<TextView>(android.R.id.text1).text.matches(Regex("1[0-5]s")))
        // button3 starts singing in high definition, and the dialog moves on to its text2 state.
        view.findViewById<Button>(android.R.id.button3).performClick()
        assertTrue(sdk().peekLiveHandle().highDefinition)
        waitUntil { view.findViewById<View>(android.R.id.text2).isShown }
        // Picked again, the singer lets the time run out: the song is given up and the countdown closes.
        sdk().onSpecifySing(mine)
        waitUntil { (sdk().states.value?.remainTime ?: 0) > 0 }
        // Sixteen seconds of looper time outlast the countdown, which started no higher than 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16))
        waitUntil { !view.isShown }
        assertEquals(null, sdk().states.value)
        assertFalse(view.isShown)
        bob.exit()
    }

    @Test
    fun anErrorWhileTheCountdownShowsTakesItsPlaceUntilConfirmed() {
        val (bob, _) = pickMySong(230)
        // The countdown dialog is kept so its replacement can be told apart. The error below is
        // raised through the private specifyPrompt controller, reached by reflection.
        val countdown = dialog()
        // The pick's check fails while its countdown still shows.
        val prompt = OkeLiveSdk::class.java.getDeclaredMethod("specifyPrompt").apply { isAccessible = true }.invoke(sdk())
        (prompt as com.app.hero.ui.page.live.utils.LiveCountdownController).showError(sdk().songQueue.last(), "not in the room")
        waitUntil { dialog() != countdown }
        assertFalse(countdown.isShowing)
        assertEquals("not in the room", message())
        // Past the countdown's time, the error still waits to be confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16))
        assertTrue(dialog().isShowing)
        bob.exit()
    }

    @Test
    fun aChallengeSongAfterANormalOneOpensTheChallengePage() {
        // A normal song is followed by an AIQA one, and skipping the first swaps the song page for
        // the challenge page.
        val activity = start(224)
        sdk().addSong(SongLive(Song("Quiet"), SongMode.Normal, HostType.Normal))
        sdk().addSong(SongLive(Song("Riddle"), SongMode.Normal, HostType.AIQA))
        waitUntil { activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment3 && sdk().songQueue.size == 2 }
        sdk().skipSong()
        waitUntil { activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment2 }
        assertTrue(activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment2)
    }

    @Test
    fun aTypedAnswerReachesTheChallengePageAndNotTheChat() {
        val bob = listener(225, 2, "{}")
        val activity = start(225)
        sdk().addSong(SongLive(Song("Quiz", backend.url + "web/quiz.zip"), SongMode.Normal, HostType.AIQA))
        waitUntil { activity.stage() is com.app.hero.ui.page.live.singContent.SingContentFragment2 }
        val page = activity.stage()!!.requireView().findViewById<com.app.hero.ui.page.live.components.KtvAiChallengeWebView>(R.id.challenge_webview)
        waitUntil { shadowOf(page).lastLoadedUrl != null }
        call("""{"method":"informAppLoadWebFinish"}""")
        // informAppInputText asks the user for text through a dialog.
        call("""{"method":"informAppInputText","data":""}""")
        waitUntil { dialog()?.isShowing == true }
        (shadowOf(dialog()).view as android.widget.EditText).setText("anchor")
        // The typed text goes to the page as infoAppInputTextResponse and is not sent to the room,
        // as member 2's client shows.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { page.sent()?.optString("method") == "infoAppInputTextResponse" }
        assertEquals("anchor", page.sent()!!.getString("result"))
        assertTrue(heard.none { "anchor" in it })
        bob.exit()
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1200dp")
    fun aPrivateLineShowsAsAPrivateRowThatOpensTheChatWithThePartner() {
        val bob = member(226, 2, "Bob")
        val activity = start(226)
        // Member 2 sends a PRIVATE_CHAT line addressed to user 1, with 1 as the only recipient.
        bob.sendMsg(com.app.hero.model.getGson().toJson(LiveMessage(type = MessageType.PRIVATE_CHAT, content = "back in five",
            sendUserId = "2", sendUserName = "Bob", rcvUserId = "1")).toByteArray(), longArrayOf(1))
        val chat = activity.findViewById<RecyclerView>(R.id.chat_list)
        fun row() = (0 until chat.childCount).map(chat::getChildAt).firstOrNull { "back in five" in it.findViewById<TextView>(R.id.content).text }
        waitUntil { row() != null }
        // The row carries its private marker, and a tap opens the chat with member 2.
        assertTrue(row()!!.findViewById<View>(android.R.id.text1).isShown)
        row()!!.performClick()
        assertEquals("2", shadowOf(app).nextStartedActivity.getStringExtra("recUserId"))
        bob.exit()
    }

    @Test
    fun muteAllMutesEverySeatedMember() {
        val bob = member(227, 2, "Bob")
        val cat = member(227, 3, "Cat")
        val activity = start(227)
        val iid = duetRequestedBy(bob, cat)
        // Member 2's client accepts users 2 and 3 on the song's iid, which fills room 227's two
        // seats.
        bob.acceptLm(iid, 2)
        bob.acceptLm(iid, 3)
        val seats = activity.panel().findViewById<RecyclerView>(R.id.lm_list)
        // The mute badge of the first two seat rows; null for a row that is not attached yet.
        fun badges() = (0 until 2).map { seats.getChildAt(it)?.findViewById<View>(R.id.user_mute)?.isShown }
        waitUntil { sdk().lmStateFlow?.value?.users?.size == 2 && badges() == listOf(false, false) }
        // LmMute with allMute and mute both set mutes every seated member at once.
        androidx.lifecycle.ViewModelProvider(activity)[LiveViewModel::class.java].dispatch(LiveEvent.LmMute(allMute = true, mute = true))
        waitUntil { badges() == listOf(true, true) }
        assertEquals(listOf(true, true), badges())
        bob.exit()
        cat.exit()
    }

    @Test
    fun aRemovedMemberLeavesTheListAndTheCount() {
        val bob = member(226, 2, "Bob")
        // Room 226 again, with member 2 and user 3, whose client is left for the user to remove.
        member(226, 3, "Theo")
        val activity = start(226)
        waitUntil { activity.text(R.id.online_count) == activity.getString(R.string.online_count_format, 3) }
        // kickUser suspends, so the test waits for it inside runBlocking.
        kotlinx.coroutines.runBlocking { sdk().kickUser(3) }
        waitUntil { activity.text(R.id.online_count) == activity.getString(R.string.online_count_format, 2) }
        // The local list keeps member 2, then user 1.
        assertEquals(listOf(2L, 1L), sdk().liveDao.userIds())
        bob.exit()
    }

    @Test
    fun aManagersRemovalTakesEffectAndAPlainMembersIsRefused() {
        val pia = member(228, 3, "Pia")
        val activity = start(228)
        waitUntil { activity.text(R.id.online_count) == activity.getString(R.string.online_count_format, 2) }
        // Room 228 lists user 1 as a manager, so removing user 3 succeeds and the count drops to
        // 1.
        kotlinx.coroutines.runBlocking { sdk().kickUser(3) }
        waitUntil { activity.text(R.id.online_count) == activity.getString(R.string.online_count_format, 1) }
        assertEquals(listOf(1L), sdk().liveDao.userIds())
        // In Bob's room the user is a plain member: Pia stays.
        pia.enter(229, 3, "{}".toByteArray(), 0)
        // SwitchRoom moves the screen to room 229, where user 1 is neither owner nor manager. The
        // wait covers both the new room id and its count of 2.
        androidx.lifecycle.ViewModelProvider(activity)[LiveViewModel::class.java].handleIntent(LiveIntent.SwitchRoom(229))
        waitUntil { sdk().getRoomId() == 229 && activity.text(R.id.online_count) == activity.getString(R.string.online_count_format, 2) }
        kotlinx.coroutines.runBlocking { sdk().kickUser(3) }
        // Allows one second of looper time for a removal to land; user 3 is still listed
        // afterwards.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) }
        assertTrue(3L in sdk().liveDao.userIds())
        pia.exit()
    }
}
