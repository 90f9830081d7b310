/*
 * Runs OkeLiveSdk in a room of the OkeLive client library. joinedSdk enters as user 1, named Ann,
 * and Other clients join the same room to send traffic and record what they hear. The SDK is a
 * process-wide singleton: joinedSdk builds a LiveContext around a shared LiveDao, initializes the
 * instance, sets the room's LiveInfo and only then joins. release forces it down and waits until
 * OkeLiveSdk.instance is null, so the next test starts clean. Results are read from the dao's
 * message, contact and chat flows, the SDK's own flows and state, and the Other clients' records.
 * The main looper is idled after each action so that posted work lands first.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.app.hero.ui.page.live.LiveInfo
import com.mir.okelive.OkeLive
import com.mir.okelive.OkeLiveListener
import com.mir.okelive.QueueUser
import dao.BgMusicDao
import dao.DownloadDao
import dao.LiveDao
import logging.LogManager
import media.AudioFocusManager
import org.junit.After
import backend.BackendServer
import com.app.hero.model.EffectType
import com.app.hero.model.HostType
import com.mir.kaudio.KAudio
import prefs.SpStore
import music.LiveBgMusicItem
import com.google.gson.JsonParser
import com.app.hero.ui.page.live.CarInfo
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LevelItem
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.RoomDecorate
import effect.Message
import effect.SoundEffect
import com.app.hero.ui.page.live.RoomManager
import gift.GiftInfo
import gift.GiftResult
import com.app.hero.model.LiveException
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.model.SongMode
import kotlinx.coroutines.flow.first
import com.app.hero.model.MessageType
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OkeLiveSdkTest {
    /**
     * Shared by the context and the assertions: notices and chat lists are read from its flows.
     */
    private val dao = LiveDao()

    /** Each test has a room of its own, as the SDK replacement keeps its rooms for the run. */
    private val room = ++rooms

    /** The other member of the room: a bare SDK client that records what it hears. */
    private class Other(roomId: Int, userId: Long, data: String = "{}", host: Boolean = false) : OkeLiveListener {
        /**
         * Every message this client receives, decoded as a string; null bodies are skipped.
         */
        val messages = mutableListOf<String>()
        val live: OkeLive = OkeLive.createOkeLive(this, RuntimeEnvironment.getApplication())

        init {
            // The last argument is 1 for a host and 0 otherwise. Entering in init puts the client
            // in the room as soon as it is built.
            live.enter(roomId, userId, data.toByteArray(), if (host) 1 else 0)
        }

        val entered = mutableListOf<QueueUser>()
        val mutes = mutableListOf<Boolean>()

        override fun onLmAllMicMute(aOpUser: QueueUser?, aUser: QueueUser?, on: Boolean, isAll: Boolean) {
            // Only the on flag of each mute callback is kept.
            mutes += on
        }
        val exited = mutableListOf<Long>()
        val lyrics = mutableListOf<ByteArray>()

        override fun onRecvLyric(lyric: ByteArray?) {
            lyrics += lyric ?: return
        }

        override fun onRecvMsg(aMsg: ByteArray?, aUser: QueueUser?) {
            messages += String(aMsg ?: return)
        }

        override fun onUserEnter(aUser: QueueUser) {
            entered += aUser
        }

        override fun onUserExit(aUser: QueueUser?) {
            exited += aUser?.userId ?: return
        }

        /** Orders a song as this member would. */
        fun order(song: RoomSong) = live.addSong2(com.app.hero.model.getGson().toJson(song).toByteArray(), 1, 0, 0)

        /** Sends a message as this member would: JSON to the room. */
        fun say(message: LiveMessage, vararg to: Long) =
            live.sendMsg(com.app.hero.model.getGson().toJson(message).toByteArray(), if (to.isEmpty()) null else to)
    }

    private fun order(sdk: OkeLiveSdk, name: String) {
        sdk.addSong(SongLive(Song(name), SongMode.Normal, HostType.Normal))
        // Idling after each order lets the queue and its notices settle before the next one.
        idle()
    }

    /**
     * Keeps only system-type messages, as their text.
     */
    private fun notices() = dao.messages.value.filter { it.type == MessageType.SYSTEM }.map { it.content }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun joinedSdk(roomId: Int = room, info: LiveInfo = LiveInfo(roomId = roomId, userName = "Ann")): OkeLiveSdk {
        // Every test acts as user 1, and other members see Ann enter with that id.
        ServerClock.localUid = 1
        val context = LiveContext.create(
            RuntimeEnvironment.getApplication(), LogManager(), dao, DownloadDao(), SoundPlayer(),
            AudioFocusManager(), RoomUserInfoRepo(), BgMusicDao(), AiChallengeManager()
        )
        // initialize creates the single instance that OkeLiveSdk.instance exposes until it is
        // released.
        val sdk = OkeLiveSdk.initialize(context) as OkeLiveSdk
        // The room info goes in before join, which enters the room the info names.
        sdk.updateLiveInfo(info)
        sdk.join()
        idle()
        return sdk
    }

    @After
    fun release() {
        // A forced release runs even if a test left holders, and the wait covers the shutdown that
        // follows.
        OkeLiveSdk.instance?.release(force = true)
        waitUntil { OkeLiveSdk.instance == null }
        idle()
    }

    /**
     * Unlike the shared helper, it never idles the main looper and does not return early. It
     * checks 250 times, sleeping 20 ms only while the condition is false, so it lasts at most
     * about five seconds of real time.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(250) { if (!done()) Thread.sleep(20) }
    }

    @Test
    fun joinsTheRoomAndLeavesIt() {
        val other = Other(room, 2)
        val sdk = joinedSdk()
        assertEquals(ConnectionState.Entered, sdk.connectionState.value)
        // Other entered first, so it saw exactly one arrival: the SDK's user 1, whose user data
        // carries the name Ann.
        val me = other.entered.single()
        assertEquals(1L, me.userId)
        assertTrue(String(me.userData).contains("Ann"))

        sdk.release(force = true)
        waitUntil { OkeLiveSdk.instance == null }
        idle()
        // The member sees user 1 leave once, and the SDK's coroutine scope is cancelled.
        assertEquals(listOf(1L), other.exited)
        assertNull(OkeLiveSdk.instance)
        assertFalse(sdk.scope.isActive)
    }

    @Test
    fun failedEntryIsPublishedAsAnError() {
        val errors = mutableListOf<Throwable>()
        val sdk = joinedSdk(roomId = room)
        // Collecting in the SDK's own scope ends when the scope does; the job is also cancelled at
        // the end.
        val job = sdk.scope.launch { sdk.errorFlow.collect { errors += it } }
        idle()
        // Joining room 0 fails and publishes one LiveException with code -1.
        sdk.updateLiveInfo(LiveInfo(roomId = 0, userName = "Ann"))
        sdk.join()
        idle()
        assertEquals(-1, (errors.single() as LiveException).code)
        job.cancel()
    }

    @Test
    fun chatReachesTheOtherMemberAndBothChatLists() {
        val other = Other(room, 2)
        val sdk = joinedSdk()
        runBlocking { sdk.sendText("hello") }
        idle()
        assertTrue(other.messages.single().contains("hello"))
        other.say(LiveMessage(type = MessageType.TEXT, content = "Bob:hi", sendUserId = "2", sendUserName = "Bob"))
        idle()
        // Bob's content Bob:hi is stored as hi, with the sender prefix dropped; both chats land in
        // the dao in order.
        assertEquals(listOf("hello", "hi"), dao.messages.value.filter { it.type == MessageType.TEXT }.map { it.content })
        // A mention goes to the members it names only.
        val cat = Other(room, 3)
        runBlocking { sdk.sendMention("@Bob sing", listOf(2)) }
        // No idle precedes these checks, so the mention is expected to arrive within sendMention.
        assertTrue(other.messages.last().contains("@Bob sing"))
        assertTrue(cat.messages.isEmpty())
    }

    @Test
    fun songQueueChangesAreSeenWithTheirNotices() {
        val other = Other(room, 2)
        val sdk = joinedSdk()
        order(sdk, "Rain")
        order(sdk, "Snow")
        order(sdk, "Wind")
        // The first song starts at once; the queue is seen in its order.
        assertEquals("Rain", sdk.currentSong.value?.songName)
        assertEquals(listOf("Rain", "Snow", "Wind"), sdk.songQueue.map { it.songName })
        val wind = sdk.songQueue.last()
        other.live.prioritySong(wind.timestamp, 0, false, 1)
        idle()
        // Boosting Wind by its timestamp moves it ahead of Snow but not ahead of the current Rain:
        // [Rain, Snow, Wind] becomes [Rain, Wind, Snow], and its rank reads 1.
        assertEquals(listOf("Rain", "Wind", "Snow"), sdk.songQueue.map { it.songName })
        assertEquals(1, runBlocking { sdk.songRank(wind.timestamp).first() })
        // Deleting Wind leaves [Rain, Snow]; skipping then finishes Rain and makes Snow current,
        // the only song left.
        sdk.deleteSong(sdk.findSong(wind.timestamp)!!.timestamp)
        idle()
        sdk.skipSong()
        idle()
        assertEquals("Snow", sdk.currentSong.value?.songName)
        assertEquals(listOf("Snow"), sdk.songQueue.map { it.songName })
        // Only notices starting with Ann are compared, so room-wide ones such as the welcome are
        // left out.
        assertEquals(
            listOf(
                "Ann ordered the song Rain", "Ann starts singing Rain", "Ann ordered the song Snow",
                "Ann ordered the song Wind", "Ann took back the song Wind",
                "Ann finished the song Rain", "Ann starts singing Snow",
            ),
            notices().filter { it?.startsWith("Ann") == true }
        )
    }

    /** The song's lyric file: where its lyric starts (ms), then its lines. */
    private fun lyricFile(songId: String, startMs: Int, text: String) = com.app.hero.ui.page.live.LiveSongs
        .toLyricSource(RoomSong(songId = songId))
        .apply { parentFile?.mkdirs() }
        .writeBytes(storage.LyricCodec.encode(okio.Buffer().writeInt(startMs).writeUtf8(text).readByteArray()))

    @Test
    fun theSingersSongBecomesCurrentWithItsLyricSharedWithTheOthers() {
        val bob = Other(room, 2, """{"nickName":"Bob"}""")
        // The file for song 4 starts at 1500 ms, and its blank line at 00:03.00 is kept in the
        // text.
        lyricFile("4", 1500, "[00:01.50]Rain falls\n[00:03.00] \n[00:04.25]on the town")
        val sdk = joinedSdk()
        order(sdk, "Rain")
        waitUntil { sdk.currentSong.value?.lyric?.isNotEmpty() == true }
        val song = sdk.currentSong.value!!
        val lines = listOf(lyric.LyricLine(1500, "Rain falls"), lyric.LyricLine(4250, "on the town"))
        // The singer's own lines skip the blank one and turn 00:01.50 into 1500 ms and 00:04.25
        // into 4250 ms.
        assertEquals(lines, song.lyric)
        // The start time is the file's 1500 ms, expressed in seconds.
        assertEquals(1.5f, song.startTime)
        // The co-singers get the whole text, blank lines and all, with the song's start and singer.
        assertEquals(0 to listOf(lines[0], lyric.LyricLine(3000, ""), lines[1]), LyricParser.parse(song, bob.lyrics.single()))
    }

    @Test
    fun aSongWithoutLyricOrByAnotherUserLoadsNoLyricUntilItsSingerSharesIt() {
        val bob = Other(room, 2, """{"nickName":"Bob"}""")
        val sdk = joinedSdk()
        order(sdk, "Drizzle")
        waitUntil { sdk.currentSong.value?.userName == "Ann" }
        // No lyric file exists for Drizzle, so the song has no lines and nothing is shared.
        assertTrue(sdk.currentSong.value!!.lyric.isEmpty())
        assertTrue(bob.lyrics.isEmpty())
        sdk.skipSong()
        idle()
        lyricFile("3", 0, "[00:02.00]Fog")
        bob.order(RoomSong(songId = "3", songName = "Fog", userName = "Bob"))
        waitUntil { sdk.currentSong.value?.userName == "Bob" }
        // The file on disk for Bob's song 3 is not read, because the current song belongs to
        // another user.
        assertTrue(sdk.currentSong.value!!.lyric.isEmpty())
        val text = "[00:02.00]Fog rolls in".toByteArray()
        bob.live.shareLyric(storage.LyricCodec.encode(okio.Buffer().writeInt(0).writeInt(text.size).write(text).writeInt(2).readByteArray()))
        idle()
        // The lines come from the shared text, not the file: 00:02.00 gives 2000 ms, and the line
        // is Fog rolls in rather than the file's Fog.
        assertEquals(listOf(lyric.LyricLine(2000, "Fog rolls in")), sdk.currentSong.value!!.lyric)
    }

    @Test
    fun roomMembersComeFromTheirDataOrTheBackend() {
        // use closes the backend when the block ends; the only user it knows is user 3, Cat.
        BackendServer("1.0.0", listOf(BackendServer.User(3, "Cat")), emptyMap()).use { backend ->
            System.setProperty("hero.api.url", backend.url)
            Other(room, 2, """{"nickName":"Bob","iconUrl":"b.png"}""")
            val sdk = joinedSdk()
            val counts = mutableListOf<Int>()
            val job = sdk.scope.launch { sdk.onlineCount.collect { counts += it } }
            // Cat enters with empty data, so her name has to come from the backend.
            Other(room, 3, "")
            val dan = Other(room, 4, """{"nickName":"Dan"}""")
            idle()
            assertEquals("Bob", runBlocking { sdk.getUser(2) }.userName)
            assertEquals("Cat", runBlocking { sdk.getUser(3) }.userName)
            dan.live.exit()
            // The sleep gives Dan's exit time to reach the SDK before idling.
            Thread.sleep(200)
            idle()
            // Every member of the room counts, the user included: Bob, Cat and the user once Dan has left.
            assertEquals(3, counts.last())
            // After leaving, user 4 no longer passes checkPermission.
            assertFalse(runBlocking { sdk.checkPermission(4) })
            job.cancel()
        }
    }

    @Test
    fun noticesAreWrittenWithTheirTextsAndTags() {
        val bob = Other(room, 2, """{"nickName":"Bob"}""")
        ServerClock.localUid = 1
        // The info supplies the system notice, owner id 1, a gift template, a car and a car id,
        // and each of these shows up as a notice below.
        val sdk = joinedSdk(info = LiveInfo(roomId = room, userName = "Ann", systemMsg = "Be kind", creatorUserId = "1",
            giftMsg = "#name1# gave #name2# #gift_count# #gift#", carInfo = CarInfo(icon = "Rocket"), userCarId = "9"))
        order(sdk, "Rain")
        order(sdk, "Snow")
        // Bob boosts Snow, the last song in the queue, which produces the [System] notice.
        bob.live.prioritySong(sdk.songQueue.last().timestamp, 0, false, 1)
        idle()
        runBlocking { sdk.sendGift(RoomUser(2, "Bob"), GiftInfo(name = "Rose"), 3, GiftResult()) }
        runBlocking { sdk.kickUser(2) }
        idle()
        sdk.giveUpSing()
        idle()
        assertTrue(bob.messages.any { it.contains("Ann drives in on the Rocket") })
        // The gift template #name1# gave #name2# #gift_count# #gift# fills in as Ann gave Bob 3
        // Rose.
        assertTrue(bob.messages.any { it.contains("Ann gave Bob 3 Rose") })
        // songOf finds the song for user 1 if there is one; otherwise a song is built for the
        // call.
        sdk.notifyChallengeFail(LiveInfo(), sdk.songOf("1") ?: RoomSong(uid = 1, userName = "Ann", songName = "Rain"), 30)
        idle()
        assertEquals(
            listOf(
                "Be kind", "Welcome Ann to the room!", "Ann drives in on the Rocket", "Ann ordered the song Rain",
                "Ann starts singing Rain", "Ann ordered the song Snow", "[System] Bob boosted Ann's song to the top",
                "Bob was removed from the room (Manager)", "Ann gave up the song Rain", "Ann starts singing Snow",
                "Ann failed the challenge: 30% of 0",
            ),
            dao.messages.value.map { it.content }
        )
        // The owner's name is tagged in the owner's colour.
        assertEquals(listOf("255|0|0"), dao.messages.value[3].spanColors)
    }

    @Test
    fun privateChatIsKeptByItsTargetOnly() {
        val bob = Other(room, 2, """{"nickName":"Bob"}""")
        val cat = Other(room, 3)
        joinedSdk()
        // Sent to user 1 only, with the receiver also named in the message.
        bob.say(LiveMessage(type = MessageType.PRIVATE_CHAT, content = "psst", sendUserId = "2", rcvUserId = "1"), 1)
        idle()
        assertTrue(cat.messages.isEmpty())
        // The sender becomes the single contact, his name is kept from his entry data, and the
        // chat lands in the private list.
        assertEquals("2", dao.contacts.value.single().userId)
        assertEquals("Bob", dao.roomUsers.value[2L]?.userName)
        assertEquals("psst", dao.privateChats.value.single().content)
    }

    @Test
    fun messageTypeSwitchesReachTheRoom() {
        val sdk = joinedSdk()
        // Setting 0 is the enter switch, as the asserts show, and each change reaches the SDK
        // after idling.
        RoomMsgSet.saveSetting(0, false)
        idle()
        assertFalse(sdk.roomMsgSet.enter)
        RoomMsgSet.saveSetting(0, true)
        idle()
        assertTrue(sdk.roomMsgSet.enter)
    }

    @Test
    fun theRoomIsKeptWhileMoreThanOneHoldsIt() {
        val sdk = joinedSdk()
        // After two acquire calls, the first release leaves the instance in place, as checked 200
        // ms later, and the second release lets it go.
        OkeLiveSdk.acquire()
        OkeLiveSdk.acquire()
        sdk.release()
        Thread.sleep(200)
        assertEquals(sdk, OkeLiveSdk.instance)
        sdk.release()
        waitUntil { OkeLiveSdk.instance == null }
        assertNull(OkeLiveSdk.instance)
    }

    @Test
    fun blockedSendersUnknownTypesAndMissingSongsChangeNothing() {
        val bob = Other(room, 2, """{"nickName":"Bob"}""")
        val sdk = joinedSdk()
        val before = dao.messages.value.size
        // Blocking Bob drops his private chat; the lottery message and the delete of the unknown
        // timestamp 99 add nothing either.
        sdk.updateBlockState("2", true)
        bob.say(LiveMessage(type = MessageType.PRIVATE_CHAT, content = "psst", sendUserId = "2", rcvUserId = "1"), 1)
        bob.say(LiveMessage(type = MessageType.LOTTERY, content = "draw", sendUserId = "2"))
        sdk.deleteSong(99)
        idle()
        assertTrue(dao.privateChats.value.isEmpty())
        assertEquals(before, dao.messages.value.size)
    }

    @Test
    fun kicksRolesAndTheBlockList() {
        val bob = Other(room, 2, """{"nickName":"Bob"}""")
        val sdk = joinedSdk(info = LiveInfo(roomId = room, userName = "Ann", creatorUserId = "1", managers = listOf(RoomManager("5"))))
        // Roles come from the info: creator 1 is owner, listed manager 5 is manager, and anyone
        // else, such as 2, is a member.
        assertEquals(listOf(UserRole.OwnerRole, UserRole.ManagerRole, UserRole.MemberRole), listOf("1", "5", "2").map(sdk::getLiveUser))
        sdk.updateBlockState("2", true)
        assertTrue(sdk.isBlocked("2"))
        sdk.updateBlockState("2", false)
        assertFalse(sdk.isBlocked("2"))
        // A member who is not the host can't remove anyone.
        bob.live.deleteUser(1)
        // Checked without idling: the SDK is still Entered after Bob's attempt to remove user 1.
        assertEquals(ConnectionState.Entered, sdk.connectionState.value)
        bob.order(RoomSong(songName = "Rain", userName = "Bob"))
        idle()
        assertEquals("Rain", sdk.currentSong.value?.songName)
        runBlocking { sdk.kickUser(2) }
        idle()
        // Kicking Bob takes his current song and his queued songs with him.
        assertNull(sdk.currentSong.value)
        assertTrue(sdk.songQueue.isEmpty())
        assertEquals("Bob was removed from the room (Manager)", dao.messages.value.last().content)
        // A member who enters with the host flag can remove user 1, and the SDK ends Kicked.
        Other(room, 9, host = true).live.deleteUser(1)
        assertEquals(ConnectionState.Kicked, sdk.connectionState.value)
    }

    @Test
    fun heldWebViewItemsAndUiResults() {
        val bob = Other(room, 2)
        val sdk = joinedSdk()
        val shown = mutableListOf<PayloadKind>()
        val job = sdk.scope.launch { sdk.payloads.collect { shown += it } }
        idle()
        val burst = JsonParser.parseString("""{"type":2,"f":3,"c":"https://room/burst.svga","b":1}""")
        bob.say(LiveMessage(type = MessageType.TEXT, serverMsgType = EffectType.Burst, otherMsgElement = burst, sendUserId = "2"))
        idle()
        // A burst is held back until the next full web view is requested.
        assertTrue(shown.isEmpty())
        sdk.onNextShowFullWebView()
        idle()
        assertEquals("https://room/burst.svga", (shown.single() as LiveItem).url)
        job.cancel()

        // onResult maps Done to Joined, Idle to Muted, and a Failure to an ErrorEvent holding the
        // same throwable.
        sdk.onResult(UiState.Done)
        assertEquals(RoomEvent.Joined, sdk.status.value)
        sdk.onResult(UiState.Idle)
        assertEquals(RoomEvent.Muted, sdk.status.value)
        val failure = IllegalStateException("no room")
        sdk.onResult(UiState.Failure(failure))
        assertEquals(failure, (sdk.status.value as RoomEvent.ErrorEvent).throwable)
    }

    @Test
    fun hostBackgroundMusicAnswersFromItsPlaylist() {
        val sdk = joinedSdk()
        sdk.setBgMusicList(listOf(LiveBgMusicItem("a", url = "a.mp3"), LiveBgMusicItem("b", url = "b.mp3")))
        sdk.playItem("a", false)
        val state = sdk.getBgMusicState()!!
        // Playing a makes it the current id with playing set, and asking for its file name returns
        // its url.
        assertEquals("a" to true, state.value.bgmId to state.value.isPlaying)
        assertEquals("a.mp3", sdk.onGetBgMusicFileNameCallBack("a"))
        sdk.onBgMusicChangedEnd("a")
        // When a ends, the next item in the list, b, takes over.
        assertEquals("b", state.value.bgmId)
        sdk.removeItem("b")
        // Removing the playing item clears the id and stops playback.
        assertEquals(null to false, state.value.bgmId to state.value.isPlaying)
        sdk.playItem("a", false)
        sdk.stopBgMusic()
        assertFalse(state.value.isPlaying)
    }

    @Test
    fun audioSettingsFollowTheVoiceBoostRulesAndTheHeadset() {
        val sdk = joinedSdk()
        sdk.recordVolume = 0.6f
        sdk.reverbGain = 0.3f
        assertEquals(0.6f to 0.3f, sdk.recordVolume to sdk.reverbGain)
        SpStore.put("key_voice_boost", true)
        sdk.recordVolume = 0.6f
        // With the boost stored as on, 0.6 reads back as 0.9.
        assertEquals(0.9f, sdk.recordVolume, 0.001f)
        sdk.recordVolume = 1.2f
        sdk.reverbGain = 0.3f
        // With the boost on, 1.2 becomes 1.5 and a reverb of 0.3 becomes 0.58; both volumes read
        // back 0.3 higher than set.
        assertEquals(1.5f to 0.58f, sdk.recordVolume to sdk.reverbGain)
        SpStore.put("key_voice_boost", false)
        // With the boost off again, the key and the second volume read back as set.
        sdk.key = 2
        sdk.volume2 = 0.4f
        assertEquals(2 to 0.4f, sdk.key to sdk.volume2)
        KAudio.setHeadSetOn(true)
        idle()
        // The headset switch reaches the SDK after idling and turns the phone monitor on and off
        // with it.
        assertTrue(sdk.phoneMonitorOn)
        KAudio.setHeadSetOn(false)
        idle()
        assertFalse(sdk.phoneMonitorOn)
        // Singing starts with the presets' sound: the voice at full volume, the mic open without a headset.
        sdk.recordVolume = 0.2f
        order(sdk, "Rain")
        assertEquals(1f, sdk.recordVolume)
        // Duration and position start at 0 for the new song.
        assertEquals(0f to 0f, sdk.duration to sdk.position)
    }

    @Test
    fun micLinkFollowsRequestsAcceptsAndMutes() {
        val bob = Other(room, 2, """{"nickName":"Bob"}""")
        val cat = Other(room, 3, """{"nickName":"Cat"}""")
        // The room supports chorus, with room for one chorus member.
        val sdk = joinedSdk(info = LiveInfo(roomId = room, userName = "Ann", creatorUserId = "1", chorusMaxCount = 1, supportChorus = 1))
        sdk.addSong(SongLive(Song("Duet"), SongMode.Chorus, HostType.Normal))
        idle()
        sdk.setLmEnabled(true)
        // Link requests name the current song by its timestamp.
        val iid = sdk.currentSong.value!!.timestamp
        bob.live.reqLm(iid)
        cat.live.reqLm(iid)
        idle()
        val link = sdk.lmStateFlow!!
        // Requests are listed in the order they came: Bob, then Cat.
        assertEquals(listOf("2", "3"), link.value.requestUsers.map { it.userId })
        // The link takes one member.
        sdk.inviteUser(2)
        sdk.inviteUser(3)
        idle()
        assertEquals(listOf("2"), link.value.users.map { it.userId })
        bob.say(LiveMessage(type = MessageType.MUTE, content = "MUTE_ON", sendUserId = "2"))
        idle()
        // Bob's MUTE_ON message marks him as muted on the SDK's side.
        assertTrue(sdk.isMuted("2"))
        // Cat is not linked, so her mic is left alone.
        sdk.setUserMute(true, 3)
        assertTrue(cat.mutes.isEmpty())
        sdk.setUserMute(true, 2)
        // Muting the linked Bob reaches his client as one mute callback, with its flag false.
        assertEquals(listOf(false), bob.mutes)
        sdk.removeUser(2)
        idle()
        assertTrue(link.value.users.isEmpty())
        // Both the joining and the removal leave notices naming Bob, and the removal also names
        // Ann.
        assertTrue(notices().containsAll(listOf("Bob joined the mic link", "Bob was taken off the mic link by Ann")))
    }

    @Test
    fun giftsCarsDecorationsAndLevels() {
        val bob = Other(room, 2, """{"nickName":"Bob"}""")
        val sdk = joinedSdk(info = LiveInfo(roomId = room, userName = "Ann", roomDecorate = RoomDecorate()))
        val cars = mutableListOf<Message>()
        val events = mutableListOf<LiveEvent>()
        val payloads = mutableListOf<PayloadKind>()
        val jobs = listOf(
            sdk.scope.launch { sdk.carAnimFlow().collect { cars += it } },
            sdk.scope.launch { sdk.events.collect { events += it } },
            sdk.scope.launch { sdk.payloads.collect { payloads += it } },
        )
        idle()
        bob.say(LiveMessage(messageType = MessageType.CAR, text = "Bob drives in", senderUserId = "2", useSpecialEffects = 0))
        bob.say(LiveMessage(type = MessageType.ROOM_DECORATE_BG, sendUserId = "2", otherMsgElement = JsonParser.parseString("""{"bgId":3,"url":"bg.png"}""")))
        bob.say(LiveMessage(messageType = MessageType.GIFT, text = "Bob gave Ann a rose", senderUserId = "2", senderUserName = "Bob",
            userIds = listOf("2", "1"), giftAnimId = 8, giftAnimData = "rose.svga"))
        idle()
        // The gift's animation id and data become the SDK's current sound effect.
        assertEquals(SoundEffect(8, "rose.svga"), sdk.effect?.value)
        bob.say(LiveMessage(type = MessageType.LEVEL_UP, sendUserId = "2", otherMsgElement = JsonParser.parseString("""{"a":"Room level 5","b":"lv5.png"}""")))
        idle()
        // The level-up arrives as a payload carrying its intro text.
        assertEquals("Room level 5", payloads.filterIsInstance<LiveRoomModels.LiveRoomLevelUp>().single().lvIntro)
        assertEquals(1, cars.size)
        // The background message updates the room's decoration in the live info.
        assertEquals("bg.png", sdk.liveInfo.value.roomDecorate?.backgroundInfo?.url)
        // The only user event is a tag on Bob, the sender.
        assertEquals("Bob", ((events.single() as LiveEvent.TagUser).info).userName)
        jobs.forEach { it.cancel() }

        sdk.setLevelCfg(LevelCfg(cfg = mapOf(3 to LevelItem(3, "i3.png", "u3.png"))))
        assertEquals("u3.png", sdk.getLevelInfo(3).url)
        // A level with no config falls back to LevelItem.default(), while an unknown icon gives
        // LevelItem.empty(), which is a different fallback.
        assertEquals(LevelItem.default(), sdk.getLevelInfo(9))
        assertEquals(3, sdk.getLevelInfoByIcon("i3.png").level)
        assertEquals(LevelItem.empty(), sdk.getLevelInfoByIcon("other.png"))
    }

    @Test
    fun miniGameFollowsItsCallsAndTheRoomsData() = runBlocking {
        val sdk = joinedSdk()
        sdk.openGame()
        sdk.selectGame(2)
        sdk.onGameDataCallBack("round 1".toByteArray())
        sdk.pauseGame()
        // Opening, choosing game 2, taking the data callback as text and pausing all show in one
        // state.
        assertEquals(GameState(open = true, paused = true, gameId = 2, data = "round 1"), sdk.gameState?.value)
        sdk.resumeGame()
        assertFalse(sdk.gameState!!.value.paused)
        sdk.closeGame()
        // Closing resets the state to its defaults.
        assertEquals(GameState(), sdk.gameState?.value)
    }

    private companion object {
        /**
         * Starts at 100, so the first test, which increments before reading, gets room 101 and the
         * next gets 102.
         */
        var rooms = 100
    }
}
