/*
 * Connects a live room screen to the shared room manager and turns paid song requests into payment
 * events. register sets this view model as the manager's listener and attaches the SDK and DAO
 * with viewModelScope; onCleared undoes this and releases both audio singletons and the room. Of
 * the listener callbacks, only onSongAdded and onEnterSuccess act, and getLevel returns 0; all the
 * others are empty. A song-added event fetches price info from SongRepository, asks the user to
 * confirm in a dialog, then sends the request through the same repository instance, stores the
 * returned anchor id and room code, refreshes the room and emits a Payment action.
 */
package com.app.hero.ui.page.live

import androidx.lifecycle.viewModelScope
import com.app.hero.model.CurrencyType
import com.app.hero.model.createPayable
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveManagerMediator
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import com.mir.okelive.QueueUser
import k3.ApiException
import l1.BaseViewModel
import l1.handleError
import l1.launch
import p5.FriendInfo
import p5.LiveMsgInfo
import p5.SongInfo
import p5.UserInfo
import q1.DialogConfig
import r5.SongRepository
import s5.SongPriceInfo
import v1.LiveDao
import v4.RoomManager
import w4.SoundEffectManager
import w4.SystemAudioManager
import x4.LiveStore
import y4.LiveRoomListener

class LegacyViewModel(
    private val okeLive: LiveRoomSdk,
    private val liveDao: LiveDao
) : BaseViewModel<Any, Any, PaymentAction>(), LiveRoomListener {

    // Runs the block in the view model's scope and reports API failures through handleError.
    private fun launchCatching(block: suspend () -> Unit) = launch {
        try {
            block()
        } catch (e: ApiException) {
            handleError(e)
        }
    }

    /**
     * The flow is read from the manager on every access, not held in a field.
     */
    val songs get() = getLiveManager().userPrivateChatStateFlow

    /**
     * Sets the listener and then attaches the SDK and DAO with viewModelScope, so any work the
     * manager starts in that scope is cancelled when this view model is cleared.
     */
    fun register() {
        getLiveManager().setListener(this)
        getLiveManager().attach(viewModelScope, okeLive, liveDao)
    }

    /**
     * The listener is cleared first so no callback reaches this view model while the manager is
     * detached, the audio singletons are released and the SDK room is closed.
     */
    override fun onCleared() {
        getLiveManager().setListener(null)
        getLiveManager().detach()
        SoundEffectManager.getInstance().release()
        SystemAudioManager.getInstance().release()
        okeLive.closeRoom()
        super.onCleared()
    }

    // The shared room manager instance doubles as the live manager mediator.
    private fun getLiveManager() = RoomManager.getInstance() as LiveManagerMediator

    override fun onSongStart(msgInfo: LiveMsgInfo?, songInfo: SongInfo?) {
    }

    override fun onSongAdded(songCount: Int, songId: String?, songName: String?) {
        // An event with a null id or null name is dropped without any request.
        if (songId == null) return
        if (songName == null) return

        addSong(songCount, songId, songName)
    }

    /**
     * The repository built here is passed into the confirm callback, so the price lookup and the
     * paid request go through one instance.
     */
    private fun addSong(songCount: Int, songId: String, songName: String) {
        launchCatching {
            val manager = SongRepository()
            val info = manager.m(songCount, songId, songName)
            // A room that asks no price adds the song as it is.
            if (info?.diamondPrice == 0L && info.coinPrice == 0L) return@launchCatching

            // Example: diamondPrice 0 and coinPrice 5 passes the check above and opens the dialog;
            // a null info skips that check and reports get_data_fail.
            if (info != null) {
                showDialog(DialogConfig(
                    titleRes = R.string.dia_warm_prompt,
                    cancelTextRes = R.string.dia_cancel_str,
                    confirmTextRes = R.string.live_pay_add_song,
                    content = info.message ?: "",
                    onConfirm = { requestAddSong(manager, info) }
                ))
            } else {
                handleError(RuntimeException(getString(R.string.get_data_fail)))
            }
        }
    }

    private fun requestAddSong(manager: SongRepository, info: SongPriceInfo) {
        launchCatching {
            val result = manager.c(info.diamondPrice, info.coinPrice)
            // Only code 0 counts as success; a null result or any other code takes the error
            // branch.
            if (result != null && result.code == 0) {

                // Anchor id and room code are stored under liveId before refreshRoom is called and
                // before the Payment action is sent.
                LiveStore.getInstance().setAnchorId(liveId, result.anchorId)
                LiveStore.getInstance().setRoomCode(liveId, result.roomCode)
                v4.RoomManager.getInstance().refreshRoom()
                sendEvent(PaymentAction.Payment(toPrice(info)))
            } else {
                // A null or empty server message both fall back to the add_song_fail text.
                handleError(
                    RuntimeException(
                        result?.message?.ifEmpty { getString(R.string.add_song_fail) }
                            ?: getString(R.string.add_song_fail)
                    )
                )
            }
        }
    }

    /**
     * Example: currencyType 1 with diamondPrice 10 and coinPrice 50 gives Diamond 10; any other
     * type, such as 2, gives Coin 50.
     */
    private fun toPrice(info: SongPriceInfo) = createPayable(
        payType = if (info.currencyType == 1) CurrencyType.Diamond else CurrencyType.Coin,
        payPrice = if (info.currencyType == 1) info.diamondPrice else info.coinPrice
    )

    override fun onUserMessage(msgInfo: LiveMsgInfo?, userInfo: UserInfo?) {
    }

    override fun onMicMessage(msgInfo: LiveMsgInfo?) {
    }

    override fun onSingStateChanged(isSingUser: Boolean, isDisConnection: Boolean) {
    }

    override fun onFriendJoin(friendInfo: FriendInfo?, msgInfo: LiveMsgInfo?) {
    }

    override fun onVipMessage(msgInfo: LiveMsgInfo?) {
    }

    override fun onReconnecting() {
    }

    override fun onNoticeMessage(msgInfo: LiveMsgInfo?) {
    }

    override fun onRankMessage(msgInfo: LiveMsgInfo?) {
    }

    override fun onUserAction(msgInfo: LiveMsgInfo?, user: QueueUser?) {
    }

    /**
     * Always reports level 0 to the manager.
     */
    override fun getLevel(): Int {
        return 0
    }

    override fun onCountdown(time: Int) {
    }

    override fun onFriendUpdate(friendInfo: FriendInfo?, msgInfo: LiveMsgInfo?) {
    }

    override fun onEnterSuccess() {
        // Reads the UI state once at entry; a null effect version is passed as -1, then system
        // audio starts.
        launch {
            val state = okeLive.observeUiState().value

            SoundEffectManager.getInstance().play(state.effectFileUrl, state.effectFileVersion ?: -1)
            SystemAudioManager.getInstance().start()

        }
    }

    /**
     * These callbacks are accepted and ignored.
     */
    override fun onGiftUrl(giftUrl: String?) {}
    override fun onHeartbeat(liveMsgInfo: LiveMsgInfo?, isHeartType: Boolean) {}
    override fun onLyric(isMainSong: Boolean, lrcStr: String?) {}
    override fun onEventMsg(msgInfo: LiveMsgInfo?) {}
    override fun onCarUsers(carUserList: ArrayList<Long>?) {}
    override fun onKickMsg(msgInfo: LiveMsgInfo?) {}
    override fun onUserList(userList: ArrayList<UserInfo>?) {}
    override fun onDisConnected() {}
    override fun onRecordIsOpend() {}
    override fun onSystemMessage(liveMsgInfo: LiveMsgInfo?, isHeartType: Boolean) {}
    override fun onFriendMessage(friendInfo: FriendInfo?, msgInfo: LiveMsgInfo?) {}
    override fun onSilence() {}
    override fun onRoomMessage(msgInfo: LiveMsgInfo?) {}
    override fun onHonorChanged(msgInfo: LiveMsgInfo?, userInfo: UserInfo?, isCurrHonor: Boolean) {}
    override fun onWarnMessage(msgInfo: LiveMsgInfo?) {}
    override fun onInfoMessage(info: LiveMsgInfo?) {}
}
