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
import com.app.hero.model.LiveException
import com.app.hero.model.MessageType
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OkeLiveSdkTest {
    private val dao = LiveDao()

    /** The other member of the room: a bare SDK client that records what it hears. */
    private class Other(roomId: Int, userId: Long) : OkeLiveListener {
        val messages = mutableListOf<String>()
        val live: OkeLive = OkeLive.createOkeLive(this, RuntimeEnvironment.getApplication())

        init {
            live.enter(roomId, userId, "{}".toByteArray(), 0)
        }

        val entered = mutableListOf<QueueUser>()
        val exited = mutableListOf<Long>()

        override fun onRecvMsg(aMsg: ByteArray?, aUser: QueueUser?) {
            messages += String(aMsg ?: return)
        }

        override fun onUserEnter(aUser: QueueUser) {
            entered += aUser
        }

        override fun onUserExit(aUser: QueueUser?) {
            exited += aUser?.userId ?: return
        }

        /** Sends a message as this member would: JSON to the room. */
        fun say(message: LiveMessage, vararg to: Long) =
            live.sendMsg(com.app.hero.model.getGson().toJson(message).toByteArray(), if (to.isEmpty()) null else to)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun joinedSdk(roomId: Int = 7): OkeLiveSdk {
        ServerClock.localUid = 1
        val context = LiveContext.create(
            RuntimeEnvironment.getApplication(), LogManager(), dao, DownloadDao(), SoundPlayer(),
            AudioFocusManager(), RoomUserInfoRepo(), BgMusicDao(), AiChallengeManager()
        )
        val sdk = OkeLiveSdk.initialize(context) as OkeLiveSdk
        sdk.updateLiveInfo(LiveInfo(roomId = roomId, wsUrl = "ws://room", userName = "Ann", heartbeatTime = 3f))
        sdk.join()
        idle()
        return sdk
    }

    @After
    fun release() {
        OkeLiveSdk.instance?.release(force = true)
        idle()
    }

    @Test
    fun joinsTheRoomAndLeavesIt() {
        val other = Other(7, 2)
        val sdk = joinedSdk()
        assertEquals(ConnectionState.Entered, sdk.connectionState.value)
        val me = other.entered.single()
        assertEquals(1L, me.userId)
        assertTrue(String(me.userData).contains("Ann"))

        sdk.release(force = true)
        Thread.sleep(300)
        idle()
        assertEquals(listOf(1L), other.exited)
        assertNull(OkeLiveSdk.instance)
    }

    @Test
    fun failedEntryIsPublishedAsAnError() {
        val errors = mutableListOf<Throwable>()
        val sdk = joinedSdk(roomId = 7)
        val job = sdk.scope.launch { sdk.errorFlow.collect { errors += it } }
        idle()
        sdk.updateLiveInfo(LiveInfo(roomId = 0, userName = "Ann"))
        sdk.join()
        idle()
        assertEquals(-1, (errors.single() as LiveException).code)
        job.cancel()
    }

    @Test
    fun chatReachesTheOtherMemberAndBothChatLists() {
        val other = Other(7, 2)
        val sdk = joinedSdk()
        runBlocking { sdk.sendText("hello") }
        idle()
        assertTrue(other.messages.single().contains("hello"))
        other.say(LiveMessage(type = MessageType.TEXT, content = "Bob:hi", sendUserId = "2", sendUserName = "Bob"))
        idle()
        assertEquals(listOf("hello", "hi"), dao.messages.value.filter { it.type == MessageType.TEXT }.map { it.content })
    }
}
