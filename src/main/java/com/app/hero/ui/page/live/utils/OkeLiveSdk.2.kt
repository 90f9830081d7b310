package com.app.hero.ui.page.live.utils

import com.app.hero.model.Live
import com.app.hero.model.MessageType
import com.app.hero.model.Track
import com.app.hero.model.entities.ChatContentType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfo
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import entity.PrivateChat
import entity.PrivateChatContact
import java.util.Vector
import kotlinx.coroutines.flow.m0_2
import kotlinx.coroutines.flow.y_2
import player.Player
import session.SessionCallback
import session.SessionScope

class OkeLiveSdk : LiveRoomApi, LiveListenerAdapter(), LiveContext, VolumeControl,
    KAudio.HeadSetStateListener, SessionCallback,
    OkePlayerEventListener {

    private lateinit var delegate: LiveContext

    private lateinit var okeLive: OkeLive

    private lateinit var fallbackPlayer: Player

    private lateinit var youTubeManager: YouTubeManager

    private lateinit var flowLazy: Lazy<*>
    private lateinit var liveInfoFlow: m0_2<LiveInfo>
    private lateinit var scope: SessionScope
    private var joined = false
    private val songCache = LinkedHashMap<Long, Track>()
    private lateinit var liveFlow: y_2<Live>
    private lateinit var chatFlow: y_2<LiveInfo>
    private val pendingMessages: Vector<LiveItem> = Vector()

    private fun handleChatMessage(message: ChatMessage) {
        val liveItem = message.parseOtherMsgContent()
        // Content that does not parse to a LiveItem is dropped, even if it has text.
        if (liveItem !is LiveItem) return

        if (!message.content.isNullOrEmpty()) {
            dispatchMessage(message)
        }

        when (liveItem.type) {
            2 -> {
                // Items with action 3 are held back while joined instead of being emitted
                if (liveItem.action == 3 && isJoined()) {
                    pendingMessages.add(liveItem)
                } else {
                    launch {
                        eventSource.emit(liveItem)
                    }
                }
            }

            else -> {
                // A type 1 item with a resource URL is registered before it is emitted.
                if (liveItem.type == 1 && liveItem.resourceUrl.isNotEmpty()) {
                    addResource(liveItem)
                }
                launch {
                    eventSource.emit(liveItem)
                }
            }
        }
    }

    private fun forwardNoticeEvent(event: OtherMsgContent.LiveRoomLevelUp) {
        // A level-up is emitted only when both the intro and the icon are present.
        if (event.lvIntro.isNotEmpty() && event.lvIconUrl.isNotEmpty()) {
            launch { eventSource.emit(event) }
        }
    }

    private fun dispatchJsonToListeners(message: ChatMessage) {
        val json = message.otherMsgElement ?: return
        launch {
            // Listeners are asked in order until one returns true.
            eventListeners.forEach { listener ->
                if (listener.onEvent(LiveEventSource.LiveCallback.JsonCallback(json))) {
                    return@launch
                }
            }
        }
    }

    private fun emitTextMessage(c: ChatMessage) {
        // Null or empty content emits nothing.
        c.content
            .takeUnless { it.isNullOrEmpty() }
            ?.let { content ->
                launch {
                    eventSource.emit(LiveRewardEvent(content))
                }
            }
    }

    private fun handleRoomEvent(message: ChatMessage) {
        // Room user stats are ignored outside special rooms.
        if (!liveInfo().isSpecialRoom) return

        val roomEvent = message.parseOtherMsgContent()
        if (roomEvent !is RoomUserStats) return

        launch {
            eventSource.emit(roomEvent)
        }
    }

    private fun handlePrivateChatMessage(f: ChatMessage) {
        if (!f.isUserInvolved) return

        launch {
            // The first listener that returns true consumes the message, and nothing is stored
            // locally.
            for (listener in eventListeners) {
                if (listener.onEvent(LiveEventSource.LiveCallback.MessageCallback(f))) {
                    return@launch
                }
            }
            // A message without a sender or receiver id is not stored.
            val userId1 = f.sendUserId ?: return@launch
            val userId2 = f.rcvUserId ?: return@launch
            val targetUserId = f.targetUserId
            // The first private chat with a user stores the user and a contact entry
            if (!liveDao.hasPrivateChatContact(roomId, targetUserId)) {
                // If no room user comes back, nothing is stored and the contact check runs again
                // on the next message.
                val roomUser = loadRoomUser(roomRepository, targetUserId.toLongOrNull())
                    ?: return@launch
                liveDao.insertRoomUser(roomUser)
                // The negated time is smaller for later contacts, so ascending order on this field
                // puts the newest contact first.
                liveDao.insertPrivateChatContact(
                    PrivateChatContact(roomId, targetUserId, -System.currentTimeMillis())
                )
            }
            val content = f.content
            val resolvedContent = if (content != null) {
                val privateChatSystemText =
                    context.getString(R.string.live_room_private_chat_tip2_key)

                // substringAfter returns the whole string when the tip text is absent, so ordinary
                // content is stored unchanged.
                content.substringAfter(privateChatSystemText)
            } else {
                ""
            }
            val sendTime = System.currentTimeMillis()
            val chatType = when (f.type) {
                MessageType.PRIVATE_CHAT -> ChatContentType.TEXT
                else -> ChatContentType.TEXT
            }
            val privateChat = PrivateChat(
                roomId = roomId,
                chatType = chatType,
                content = resolvedContent,
                sendAt = sendTime,
                sendId = userId1,
                receiverId = userId2
            )
            liveDao.insertPrivateChat(privateChat)
        }
    }

}
