/*
 * A sealed base listener for the live engine that hands a few callbacks to a mediator: record
 * opened, 16k audio buffers, disconnect, enter success, voice volume and users leaving. By default
 * the mediator is the RoomManager singleton. Most other callbacks only write a log line through
 * LiveLog. onDeleteUser first notifies LiveNotifier when either user is cached, then reports the
 * deleted user as left. Because the class is sealed, only subclasses in this module can extend it
 * and override these defaults.
 */
package com.app.hero.ui.page.live.utils

import com.mir.okelive.OkeLiveListener
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import logging.LiveLog
import notifier.LiveNotifier
import v4.RoomManager

sealed class LiveListenerAdapter(
    protected val mediator: LiveManagerMediator = RoomManager.getInstance() as LiveManagerMediator
) : OkeLiveListener {


    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {
        // The notification goes out when at least one of the two users is in UserInfoCache, and a
        // null user never counts. It carries the room id as a string.
        if ((aDeledUser != null && UserInfoCache.isCached(aDeledUser))
            || (aUser != null && UserInfoCache.isCached(aUser))
        ) {
            LiveNotifier.instance()
                .notifyUserChange(aDeledUser, aUser, LiveSessionFacade.getRoomId().toString())
        }
        // This leave report does not depend on the cache check above, only on a non-null deleted
        // user. It reaches mediator.onUserLeft by the same route as onUserExit.
        if (aDeledUser != null) mediator.onUserLeft(aDeledUser.userId)
    }

    override fun onRecordIsOpend() {
        LiveLog.log("onRecordIsOpend")
        mediator.onRecordIsOpend()
    }

    /**
     * Buffer and length pass through unchanged, nulls included, so the mediator must handle a null
     * buffer.
     */
    override fun on16kBufOut(buf: ByteArray?, len: Int) {
        mediator.on16kBufOut(buf, len)
    }

    override fun onAcceptChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        LiveLog.log("onAcceptChorus")
    }

    override fun onDisConnected() {
        mediator.onDisConnected()
    }

    override fun onEnterSuccess() {
        mediator.onEnterSuccess()
    }

    override fun onExitChorus(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        LiveLog.log("onExitChorus")
    }

    override fun onGameDataCallBack(data: ByteArray?) {
        LiveLog.log("onGameDataCallBack")
    }

    override fun onGetSongCount(aSongCount: Short) {
        LiveLog.log("onGetSongCount $aSongCount")
    }

    override fun onHostMicGetSongDuration(song: QueueSong?): Int {
        LiveLog.log("onHostMicGetSongDuration")
        // Every song gets a duration of 0, and the song argument is not read.
        return 0
    }

    override fun onHostModeGiveupSing(song: QueueSong?) {
        LiveLog.log("onHostModeGiveupSing")
    }

    override fun onHostModeNextSong(song: QueueSong?, user: QueueUser?) {
        LiveLog.log("onHostModeNextSong")
    }

    override fun onHostModeSongAdd(song: QueueSong?, user: QueueUser?) {
        LiveLog.log("onHostModeSongAdd")
    }

    override fun onHostModeSongListChanged(songs: Array<out QueueSong>?) {
        LiveLog.log("onHostModeSongListChanged")
    }

    override fun onHostModeSpecifySing(song: QueueSong?) {
        LiveLog.log("onHostModeSpecifySing")
    }

    override fun onHostModeSpecifySingTiemout(song: QueueSong?) {
        LiveLog.log("onHostModeSpecifySingTiemout")
    }

    override fun onHostModeStartSing(song: QueueSong?) {
        LiveLog.log("onHostModeStartSing")
    }

    override fun onHostModeStopSing(song: QueueSong?) {
        LiveLog.log("onHostModeStopSing")
    }

    override fun onKeyChanged(key: Byte) {
        LiveLog.log("onKeyChanged")
    }

    override fun onLmAllOffline(aSong: QueueSong?, aUser: QueueUser?) {
        LiveLog.log("onLmAllOffline")
    }

    override fun onMoveSong(aSong: QueueSong?, aUser: QueueUser?) {
        LiveLog.log("onMoveSong")
    }

    override fun onPriorityCountChanged(aSong: QueueSong?) {
        LiveLog.log("onPriorityCountChanged")
    }

    override fun onPrioritySong(aSong: QueueSong?, aUser: QueueUser?, aCount: Int) {
        LiveLog.log("onPrioritySong")
    }

    override fun onReceiveOkPlayerState(aState: Int, time: Float) {
        LiveLog.log("onReceiveOkPlayerState $aState $time")
    }

    override fun onReqChorus(aSong: QueueSong?, aUser: QueueUser?) {
        LiveLog.log("onReqChorus")
    }

    override fun onRestoreSong(aSong: QueueSong?) {
        LiveLog.log("onRestoreSong")
    }

    override fun onSongAdd(aSong: QueueSong?, aUser: QueueUser?) {
        LiveLog.log("onSongAdd")
    }

    override fun onStramPlayerPlayTimeChanged(time: Float) {
        LiveLog.log("onStramPlayerPlayTimeChanged $time")
    }

    override fun onUserExit(aUser: QueueUser?) {
        // A null user is ignored here, while a non-null one is reported by userId, as in
        // onDeleteUser.
        if (aUser != null) mediator.onUserLeft(aUser.userId)
    }

    override fun onVoiceVolume(volume: Float, time: Long) {
        mediator.onVoiceVolume(volume, time)
    }
}
