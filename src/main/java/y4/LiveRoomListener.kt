/*
 * Declares the callbacks through which room events reach older screens, mostly as a parsed
 * LiveMsgInfo plus the user, friend, song or queue data the event concerns. Object-typed
 * parameters are all nullable, so implementers must handle null, while counts and flags come as
 * plain Int and Boolean. Besides events, it asks the screen for one value, its level, through
 * getLevel.
 */
package y4

import com.mir.okelive.QueueUser
import p5.FriendInfo
import p5.LiveMsgInfo
import p5.SongInfo
import p5.UserInfo

/** What the older screens hear of the room, through the room manager's listener. */
interface LiveRoomListener {
    fun onSongStart(msgInfo: LiveMsgInfo?, songInfo: SongInfo?)
    fun onSongAdded(songCount: Int, songId: String?, songName: String?)
    fun onUserMessage(msgInfo: LiveMsgInfo?, userInfo: UserInfo?)
    fun onMicMessage(msgInfo: LiveMsgInfo?)
    fun onSingStateChanged(isSingUser: Boolean, isDisConnection: Boolean)
    fun onFriendJoin(friendInfo: FriendInfo?, msgInfo: LiveMsgInfo?)
    fun onVipMessage(msgInfo: LiveMsgInfo?)
    fun onReconnecting()
    fun onNoticeMessage(msgInfo: LiveMsgInfo?)
    fun onRankMessage(msgInfo: LiveMsgInfo?)
    fun onUserAction(msgInfo: LiveMsgInfo?, user: QueueUser?)
    fun getLevel(): Int
    fun onCountdown(time: Int)
    fun onFriendUpdate(friendInfo: FriendInfo?, msgInfo: LiveMsgInfo?)
    fun onEnterSuccess()
    fun onGiftUrl(giftUrl: String?)
    fun onHeartbeat(liveMsgInfo: LiveMsgInfo?, isHeartType: Boolean)
    fun onLyric(isMainSong: Boolean, lrcStr: String?)
    fun onEventMsg(msgInfo: LiveMsgInfo?)
    /**
     * Car users arrive as bare user ids.
     */
    fun onCarUsers(carUserList: ArrayList<Long>?)
    fun onKickMsg(msgInfo: LiveMsgInfo?)
    /**
     * The member list arrives as full UserInfo objects, unlike onCarUsers.
     */
    fun onUserList(userList: ArrayList<UserInfo>?)
    fun onDisConnected()
    fun onRecordIsOpend()
    fun onSystemMessage(liveMsgInfo: LiveMsgInfo?, isHeartType: Boolean)
    fun onFriendMessage(friendInfo: FriendInfo?, msgInfo: LiveMsgInfo?)
    fun onSilence()
    fun onRoomMessage(msgInfo: LiveMsgInfo?)
    fun onHonorChanged(msgInfo: LiveMsgInfo?, userInfo: UserInfo?, isCurrHonor: Boolean)
    fun onWarnMessage(msgInfo: LiveMsgInfo?)
    fun onInfoMessage(info: LiveMsgInfo?)
}
