/*
 * Builds live-room chat and system messages from room users, songs, gifts and room settings, and
 * hands each finished LiveMessage to a delivery call. Most song-event methods follow one pattern.
 * They collect the song owner's name and id, build tags with BaseMessageSender.buildTags, pick a
 * localized string by host type or actor id, and pass the message to MessageDispatcher.sendMessage
 * with flagA. The other methods use the inherited sendMessage, sendMessageWithFlag or
 * dispatchMessage. The class keeps no mutable state of its own, and it forwards RoomEventListener
 * and ChallengeNotifier calls to two delegates created from the same Resources when it is
 * constructed.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.CurrencyType
import com.app.hero.model.HostType
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.model.SongMode
import com.app.hero.model.Track
import com.app.hero.model.UserProfile
import com.app.hero.ui.R
import com.app.hero.ui.page.live.ChallengeInfo
import com.app.hero.ui.page.live.LiveInfo
import i8.AiQaSettings
import l6.GiftInfo
import l6.GiftResult
import v4.PriorityMessages

// 房间消息发送器
class RoomMessageSender(resources: Resources) : BaseMessageSender(resources), RoomEventListener, ChallengeNotifier {

    /**
     * Delegate that receives the forwarded RoomEventListener callbacks at the end of the class; it
     * is built once for each sender.
     */
    private val userEventListener = RoomEventListener.createListener(resources)
    /**
     * Delegate for challenge notifications; only notifyChallengeFail uses it.
     */
    private val challengeListener = ChallengeNotifier.create(resources)

    /**
     * Posts one system message that names every user in the map, in the map's iteration order;
     * only the values are read and the keys are ignored.
     */
    fun sendWelcomeMessage(userInMap: Map<*, Track>) {
        val names = mutableListOf<String>()
        val ids = mutableListOf<String>()
        val icons = mutableListOf<String>()
        val msg = StringBuilder(getString(R.string.into_room_wel))
        // A comma goes before every name except the first, so users A, B and C give the welcome
        // prefix + "A,B,C" + the suffix. An empty map gives just the prefix and suffix, with empty
        // name and id lists.
        userInMap.values.forEachIndexed { index, user ->
            names.add(user.userName)
            ids.add(user.userId)
            if (index > 0) {
                msg.append(',')
            }
            msg.append(user.userName)
        }
        msg.append(getString(R.string.into_room))
        // The joined text is wrapped once more in the system message format string before sending,
        // and its tags come from defaultTags rather than getUserTags.
        sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = getFormattedString(R.string.system_message_format, msg),
                userNames = names,
                subtitles = defaultTags(ids),
                userIds = ids,
                userIcons = icons,
            )
        )
    }

    /**
     * Builds an AI_QA message whose sender fields come from AiQaSettings, while the room user
     * fills the sender-user fields; the message is sent with flagAB and the given ids as extra
     * arguments.
     */
    fun sendAiQaMessage(roomUser: Track, text: String, userIds: List<Int>) {
        val userId = roomUser.userId
        val nick = roomUser.userName
        val uid = roomUser.uid.toString()
        val icon = roomUser.userAvatar
        val ids = mutableListOf(userId)
        val message = LiveMessage(
            messageType = MessageType.AI_QA,
            userAvatar = icon,
            senderId = AiQaSettings.id.toString(),
            senderName = AiQaSettings.name,
            text = text,
            userNames = mutableListOf(nick),
            userIds = ids,
            userIcons = mutableListOf(uid),
            subtitles = getUserTags(ids),
            senderUserId = userId,
            senderUserName = nick,
        )
        // The spread passes each Int id as a Long vararg, so [3, 7] becomes longArrayOf(3L, 7L);
        // an empty list passes no extra ids.
        MessageDispatcher.sendMessage(message, MessageDispatcher.flagAB, *userIds.map { it.toLong() }.toLongArray())
    }

    /**
     * Announces a user's car. If the room's carMsgFormat template is present, its #name# and
     * #car_name# placeholders are replaced; otherwise the localized live_room_car_msg string is
     * formatted with the same two values.
     */
    fun sendCarMessage(
        roomInfo: LiveInfo,
        roomUser: Track,
        showCarAnim: Boolean,
        isSelfCar: String?,
    ) {
        // A null subtitle becomes an empty car name, so neither the template nor the names list
        // receives null.
        val carName = roomUser.subtitle.orEmpty()
        // The second id "-1" pairs with carName in userNames, which keeps the ids and names
        // index-aligned at two entries each.
        val ids = listOf(roomUser.userId, "-1")
        // useSpecialEffects is 0 when the car animation should play and -1 when it should not;
        // gleamTimes is fixed at 1.
        sendMessageWithFlag(
            LiveMessage(
                messageType = MessageType.CAR,
                senderId = AiQaSettings.id.toString(),
                senderName = AiQaSettings.name,
                prompt = "1",
                text = roomInfo.carMsgFormat?.replace("#name#", roomUser.userName)
                    ?.replace("#car_name#", carName)
                    ?: getFormattedString(R.string.live_room_car_msg, roomUser.userName, carName),
                senderUserId = roomUser.userId,
                senderUserName = roomUser.userName,
                userIds = ids,
                subtitles = getUserTags(ids),
                userIcons = listOf(roomUser.uid.toString()),
                description = roomUser.description,
                userNames = listOf(roomUser.userName, carName),
                carName = roomUser.subtitle,
                carImage = roomUser.label,
                carStar = roomUser.title,
                isSelfCar = isSelfCar,
                gleamTimes = 1,
                useSpecialEffects = if (showCarAnim) 0 else -1
            )
        )
    }

    /**
     * Unlike sendCarMessage, this message has no readable text; the text field carries a small
     * JSON object, for example {"playTitleLevelAnim":1} when showLevelAnim is true and 0 when it
     * is false, and the message goes to dispatchMessage with flagB.
     */
    fun sendCarTitleMessage(
        roomUser: Track,
        showCarAnim: Boolean,
        showLevelAnim: Boolean,
        isSelfCar: String?,
    ) {
        dispatchMessage(
            LiveMessage(
                messageType = MessageType.CAR_TITLE,
                senderId = AiQaSettings.id.toString(),
                senderName = AiQaSettings.name,
                prompt = "1",
                text = "{\"playTitleLevelAnim\":${if (showLevelAnim) 1 else 0}}",
                senderUserId = roomUser.userId,
                senderUserName = roomUser.userName,
                userIcons = listOf(roomUser.uid.toString()),
                description = roomUser.description,
                carName = roomUser.subtitle,
                carImage = roomUser.label,
                carStar = roomUser.title,
                isSelfCar = isSelfCar,
                useSpecialEffects = if (showCarAnim) 0 else -1
            ),
            MessageDispatcher.flagB
        )
    }

    /**
     * Text comes only from roomInfo.giftMsg. When that template is null, the whole chain yields
     * null text, result.tipSuffix is not appended, and no localized fallback is used.
     */
    fun sendGiftMessage(
        roomInfo: LiveInfo,
        roomUser: Track,
        target: UserProfile,
        giftInfo: GiftInfo,
        count: Int,
        result: GiftResult,
    ) {
        // Sender comes first and receiver second, the same order as userNames, so tags, ids and
        // names line up by index.
        val ids = mutableListOf(roomUser.userId, target.userId)
        // Placeholders are replaced one after another, and then tipSuffix is appended. For
        // example, "#name1# sent #gift_count# #gift#" with count 3 becomes "Ann sent 3 Rose".
        // currencyType is 1 for Diamond and 2 for every other currency, and extra carries
        // result.extra as the balance in JSON form.
        sendMessageWithFlag(
            LiveMessage(
                messageType = MessageType.GIFT,
                senderId = AiQaSettings.id.toString(),
                senderName = AiQaSettings.name,
                text = roomInfo.giftMsg?.replace("#name1#", roomUser.userName)
                    ?.replace("#name2#", target.userName)
                    ?.replace("#gift#", giftInfo.name)
                    ?.replace("#integral#", giftInfo.integral.toString())
                    ?.replace("#experice#", giftInfo.experience.toString())
                    ?.replace("#gift_count#", count.toString())
                    ?.replace("#coin#", giftInfo.coin.toString())
                    ?.plus(result.tipSuffix),

                senderUserId = roomUser.userId,
                senderUserName = roomUser.userName,
                userNames = mutableListOf(roomUser.userName, target.userName),
                userIds = ids,
                subtitles = getUserTags(ids),
                userIcons = mutableListOf(roomUser.uid.toString()),
                receiverUserId = target.userId,
                receiverUserName = target.userName,
                giftName = giftInfo.name,
                giftCount = count,
                extra = LiveRoomModels.ExtraBuilder(balance = result.extra).toJsonElement(),

                giftWidth = giftInfo.giftWidth,
                giftHeight = giftInfo.giftHeight,
                giftAnimType = giftInfo.giftAnimType,
                giftAnimVersion = giftInfo.giftAnimVersion,
                giftAnimUrl = giftInfo.giftAnimUrl,
                giftSoundUrl = giftInfo.giftSoundUrl,
                giftSoundVersion = giftInfo.giftSoundVersion,
                giftFrame = giftInfo.giftFrame,
                giftAnimId = giftInfo.giftAnimId,
                giftId = giftInfo.giftId,
                giftBuyType = giftInfo.giftBuyType,
                giftAnimData = giftInfo.giftAnimDataUrl,

                currencyType = if (giftInfo.currency == CurrencyType.Diamond) 1 else 2,
                currency = giftInfo.icon,
            )
        )
    }

    /**
     * Sends a public or private chat line from roomUser; targetUser and targetRoomUser only matter
     * for private chat.
     */
    fun sendChatMessage(
        roomUser: Track,
        text: String,
        type: MessageType,
        targetUser: UserProfile? = null,
        targetRoomUser: Track? = null,
    ) {
        val userId = roomUser.userId
        val nick = roomUser.userName
        val uid = roomUser.uid.toString()
        val icon = roomUser.userAvatar
        val names = mutableListOf(nick)
        val ids = mutableListOf(userId)
        val uids = mutableListOf(uid)
        // The private format applies only when type is PRIVATE_CHAT and a target profile is given.
        // Every other case, including PRIVATE_CHAT with no target, falls back to "nick:text", for
        // example "Ann:hello". The target's uid joins the icon list only when targetRoomUser is
        // also given, so uids can hold one entry while names and ids hold two.
        val msg = if (type == MessageType.PRIVATE_CHAT && targetUser != null) {
            names.add(targetUser.userName)
            ids.add(targetUser.userId)
            if (targetRoomUser != null) {
                uids.add(targetRoomUser.uid.toString())
            }
            getFormattedString(
                R.string.live_room_private_chat_tip2,
                nick,
                targetUser.userName,
                text
            )
        } else {
            "$nick:$text"
        }
        // For public messages targetUser is null, so both receiver fields are sent as null.
        sendMessageWithFlag(
            LiveMessage(
                messageType = type,
                senderId = AiQaSettings.id.toString(),
                senderName = AiQaSettings.name,
                text = msg,
                senderUserId = userId,
                senderUserName = nick,
                userIds = ids,
                userNames = names,
                subtitles = getUserTags(ids),
                userIcons = uids,
                userAvatar = icon,
                receiverUserId = targetUser?.userId,
                receiverUserName = targetUser?.userName,
            )
        )
    }

    /**
     * usrId is the id of whoever removed the song; it is compared with the song's uid, not with
     * its userId.
     */
    fun sendDeleteSongMessage(roomSong: LiveSong, usrId: Long) {
        val names = listOf(roomSong.userName)
        val ids = listOf(roomSong.userId)
        // buildTags is called with this sender as its first argument, the same way as in the other
        // song-event methods.
        val tags = BaseMessageSender.buildTags(this, ids)
        val text = getFormattedString(
            when {
                // The self check runs first, so an owner with a positive id who deletes their own
                // song gets delete_song_self. Any other positive id gets delete_song, and zero or
                // a negative id gets the system wording.
                usrId == roomSong.uid -> R.string.delete_song_self
                usrId > 0L -> R.string.delete_song
                else -> R.string.delete_song_system
            },
            roomSong.userName,
            roomSong.songName
        )
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * A positive usrId names a manager as the one who removed the user; zero or a negative id
     * names the system. The chosen label is passed as the second format argument after the user's
     * name.
     */
    fun sendKickOutMessage(roomUser: Track, usrId: Long) {
        val names = listOf(roomUser.userName)
        val ids = listOf(roomUser.userId)
        val tags = BaseMessageSender.buildTags(this, ids)
        val text = getFormattedString(
            R.string.be_shot_off_room,
            roomUser.userName,
            getString(if (usrId > 0L) R.string.manager2 else R.string.system)
        )
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * Picks the string by host type; the Compere variant passes only the user name, while Normal
     * and AIQA also pass the song name.
     */
    fun sendSongCanceledMessage(roomSong: LiveSong) {
        val names = listOf(roomSong.userName)
        val ids = listOf(roomSong.userId)
        val tags = BaseMessageSender.buildTags(this, ids)
        val text = when (roomSong.hostType) {
            HostType.Normal -> getFormattedString(R.string.give_up_song, roomSong.userName, roomSong.songName)
            HostType.Compere -> getFormattedString(R.string.give_up_song_compere, roomSong.userName)
            HostType.AIQA -> getFormattedString(R.string.give_up_song_aiqa, roomSong.userName, roomSong.songName)
        }
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * Sends a system message with move_song, formatted with the song owner's name and then the
     * song name.
     */
    fun sendMoveSongMessage(roomSong: LiveSong) {
        val names = listOf(roomSong.userName)
        val ids = listOf(roomSong.userId)
        val tags = BaseMessageSender.buildTags(this, ids)
        val text = getFormattedString(R.string.move_song, roomSong.userName, roomSong.songName)
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * PriorityMessages.format receives the requesting user first and the song owner second. The
     * names and ids lists keep that same order, and the message goes through the inherited
     * sendMessage with an empty icon list.
     */
    fun sendPriorityMessage(roomSong: LiveSong, roomUser: Track) {
        val content = PriorityMessages.format(roomUser.userName, roomSong.userName)
        val names = listOf(roomUser.userName, roomSong.userName)
        val ids = listOf(roomUser.userId, roomSong.userId)
        val tags = getUserTags(ids)
        val icons = emptyList<String>()
        sendMessage(
            LiveMessage(
                messageType = MessageType.PRIORITY,
                text = getFormattedString(R.string.system_message_format, content),
                userNames = names,
                subtitles = tags,
                userIds = ids,
                userIcons = icons,
            )
        )
    }

    fun sendRoomNoticeMessage(roomInfo: LiveInfo) {
        // Returns without sending anything when the room has no systemMsg.
        val notice = roomInfo.systemMsg ?: return
        sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = getFormattedString(R.string.system_message_format, notice),
            )
        )
    }

    /**
     * SongMode.Chorus picks the chorus string; every other mode uses the link-microphone string.
     */
    fun sendAddSongMessage(roomSong: LiveSong) {
        val names = listOf(roomSong.userName)
        val ids = listOf(roomSong.userId)
        val tags = BaseMessageSender.buildTags(this, ids)
        val text = getFormattedString(
            if (roomSong.singType == SongMode.Chorus) R.string.live_chorus_add_song
            else R.string.live_link_microphone_add_song,
            roomSong.userName,
            roomSong.songName
        )
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * Sends restore_honor_msg, formatted with the song owner's name and then the song name.
     */
    fun sendRestoreHonorMessage(roomSong: LiveSong) {
        val names = listOf(roomSong.userName)
        val ids = listOf(roomSong.userId)
        val tags = BaseMessageSender.buildTags(this, ids)
        val text = getFormattedString(R.string.restore_honor_msg, roomSong.userName, roomSong.songName)
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * Normal and AIQA hosts show only the song name, and Compere shows only the user name.
     */
    fun sendWaitSongMessage(roomSong: LiveSong) {
        val names = listOf(roomSong.userName)
        val ids = listOf(roomSong.userId)
        val tags = BaseMessageSender.buildTags(this, ids)
        val text = when (roomSong.hostType) {
            HostType.Normal -> getFormattedString(R.string.wait_song, roomSong.songName)
            HostType.Compere -> getFormattedString(R.string.wait_song_compere, roomSong.userName)
            HostType.AIQA -> getFormattedString(R.string.wait_song_aiqa, roomSong.songName)
        }
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * Picks the give-up string by host type; Compere omits the song name.
     */
    fun sendGiveUpSongMessage(roomSong: LiveSong) {
        val names = listOf(roomSong.userName)
        val ids = listOf(roomSong.userId)
        val tags = BaseMessageSender.buildTags(this, ids)
        val text = when (roomSong.hostType) {
            HostType.Normal -> getFormattedString(R.string.give_up_song, roomSong.userName, roomSong.songName)
            HostType.Compere -> getFormattedString(R.string.give_up_song_compere, roomSong.userName)
            HostType.AIQA -> getFormattedString(R.string.give_up_song_aiqa, roomSong.userName, roomSong.songName)
        }
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * Picks the start string by host type; Compere omits the song name, while Normal and AIQA pass
     * both name and song.
     */
    fun sendStartSongMessage(roomSong: LiveSong) {
        val names = listOf(roomSong.userName)
        val ids = listOf(roomSong.userId)
        val tags = BaseMessageSender.buildTags(this, ids)
        val text = when (roomSong.hostType) {
            HostType.Normal -> getFormattedString(R.string.start_song, roomSong.userName, roomSong.songName)
            HostType.Compere -> getFormattedString(R.string.start_song_compere, roomSong.userName)
            HostType.AIQA -> getFormattedString(R.string.start_song_aiqa, roomSong.userName, roomSong.songName)
        }
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * If usrId is omitted it defaults to the song's own uid, which selects the "self" wording.
     */
    fun sendOverSongMessage(roomSong: LiveSong, usrId: Long = roomSong.uid) {
        val names = listOf(roomSong.userName)
        val ids = listOf(roomSong.userId)
        val tags = BaseMessageSender.buildTags(this, ids)
        // 0 means the song was ended by the system, the singer's own id means the singer ended it
        val resId = when (roomSong.hostType) {
            // Zero is checked before the uid comparison, so a song whose uid is 0 gets the system
            // wording even with the default argument. For uid 42: usrId 42 gives over_song_self, 7
            // gives over_song, and 0 gives over_song_system.
            HostType.Normal -> when {
                usrId == 0L -> R.string.over_song_system
                usrId == roomSong.uid -> R.string.over_song_self
                else -> R.string.over_song
            }
            HostType.Compere -> when {
                usrId == 0L -> R.string.over_song_compere_system
                usrId == roomSong.uid -> R.string.over_song_compere_self
                else -> R.string.over_song_compere
            }
            HostType.AIQA -> when {
                usrId == 0L -> R.string.over_song_system_aiqa
                usrId == roomSong.uid -> R.string.over_song_self_aiqa
                else -> R.string.over_song_aiqa
            }
        }
        // All nine possible strings receive the same two arguments, the user name and then the
        // song name.
        val text = getFormattedString(resId, roomSong.userName, roomSong.songName)
        MessageDispatcher.sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = names,
                subtitles = tags,
                userIds = ids,
            ),
            MessageDispatcher.flagA
        )
    }

    /**
     * Passes the call straight to userEventListener, as do the other RoomEventListener overrides
     * below.
     */
    override fun onUserJoined(roomUser: Track) = userEventListener.onUserJoined(roomUser)

    override fun onUserOperatorChanged(
        roomUser: Track,
        roomUserOp: Track?
    ) = userEventListener.onUserOperatorChanged(roomUser, roomUserOp)

    override fun onSongRequested(roomSong: LiveSong, roomUser: Track) =
        userEventListener.onSongRequested(roomSong, roomUser)

    /**
     * Passes the challenge failure and its completion value unchanged to challengeListener.
     */
    override fun notifyChallengeFail(challenge: ChallengeInfo, roomSong: LiveSong, completion: Int) =
        challengeListener.notifyChallengeFail(challenge, roomSong, completion)

    override fun onUserMuteChanged(loginId: String, mute: Boolean) =
        userEventListener.onUserMuteChanged(loginId, mute)
}
