/*
 * Fills a live-room song page: the singer's avatar, name, level icon and lyric, a list of lm users
 * with a request badge, and stage-dependent styling of the song info and the four bottom buttons.
 * The binding, controls and singInfo properties are lateinit and set in onCreateView, so every
 * other method must run after it. bindContent starts two collectors tied to the STARTED state: one
 * for the lm state and one for the auto-hide flag combined with the song. onViewCreated restyles
 * the page whenever roomStageBG changes. updateSong loads one song and, for timed lyrics, stays
 * suspended while it feeds the lyric the live position.
 */
package com.app.hero.ui.page.live.singContent

import databinding.LiveSingControlsBinding
import databinding.LiveSingInfoBinding
import databinding.SongContentBinding
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.app.hero.model.HostType
import com.app.hero.model.Track
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.RoomStageBackground
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.isInitiator
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import e6.PageAction
import app.live.fragment.LmAdapter
import app.live.fragment.LyricSync
import app.live.fragment.UserPageNavigator
import app.live.fragment.applyStageTextStyle
import app.live.fragment.clearStageTextStyle
import app.live.fragment.setStageTextColor
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import m1.supportsAutoHide
import q1.dpToPx
import r6.SpaceItemDecoration
import r6.lazyRequestManager
import r6.loadAvatar
import r6.loadLevelIcon
import t1.launchOnLifecycle

open class SingContentFragment3 : BaseSingContentFragment() {
    private lateinit var binding: SongContentBinding
    override lateinit var controls: LiveSingControlsBinding
    override lateinit var singInfo: LiveSingInfoBinding
    /**
     * Created lazily on first use and shared by the LmAdapter, the avatar load and the level icon
     * load.
     */
    private val requestManager by lazyRequestManager(this)

    @SuppressLint("UnsafeOptInUsageError")
    override fun bindContent(content: LiveSingContent.SongContent) {
        // The base class binds first, so its shared state is ready before these collectors start.
        super.bindContent(content)
        launchOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest cancels the handling of the previous lm state when a new one arrives.
            // If lmStateFlow is null, nothing is collected and the list is left as the layout set
            // it.
            content.lmStateFlow?.collectLatest { lmState ->
                binding.lmUser.isVisible = lmState.isOnline
                if (lmState.isOnline) {
                    // The adapter and item decoration are created only on the first online state.
                    // Later states reuse the same adapter through setLmState and setItems, so the
                    // decoration is never added twice.
                    if (binding.lmUser.adapter == null) {
                        binding.lmUser.addItemDecoration(SpaceItemDecoration(dpToPx(7.5f)))
                        binding.lmUser.adapter = LmAdapter(requestManager, lmState) {
                            pageViewModel.send(PageAction.LmItemClicked)
                            liveViewModel.dispatch(LiveEvent.LmStartEvent)
                        }
                        // applyRoomStage does nothing to the adapter while it is still null. The
                        // sofa flag is therefore seeded here from the current roomStageBG, using
                        // the same stageType 1 / stageStatus 2 test.
                        val roomStageBG = liveViewModel.uiState.value.roomStageBG
                        (binding.lmUser.adapter as LmAdapter).setUseSofaIcon(
                            roomStageBG != null &&
                                    roomStageBG.stageType() == 1 &&
                                    roomStageBG.stageStatus() == 2
                        )
                    }
                    // 上麦角标
                    binding.lmUser.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // The listener removes itself, so each lm state updates the badge
                            // once, after the next layout pass.
                            binding.lmUser.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // The badge is created and attached to lmUser only the first time. For
                            // example, an initiator role with newRequest = 3 shows a badge with 3,
                            // while newRequest = 0 or a non-initiator role hides it.
                            if (!this@SingContentFragment3::badgeDrawable.isInitialized) {
                                badgeDrawable = BadgeDrawable.create(requireContext())
                                BadgeUtils.attachBadgeDrawable(badgeDrawable, binding.lmUser)
                            }
                            badgeDrawable.number = lmState.newRequest
                            badgeDrawable.setVisible(lmState.role.isInitiator() && lmState.newRequest > 0)
                        }
                    })
                    (binding.lmUser.adapter as LmAdapter).setLmState(lmState)
                    (binding.lmUser.adapter as LmAdapter).setItems(lmState.users)
                }
            }
        }
        launchOnLifecycle(Lifecycle.State.STARTED) {
            // combine emits only after both flows have a value, then again whenever either one
            // changes, always pairing the latest of each.
            combine(
                songAutoHide,
                content.songFlow.filterNotNull(),
            ) { autoHide, song -> autoHide to song }
                .collectLatest { (autoHide, song) ->
                    val autoHideEnabled = song.supportsAutoHide()
                    // Only songs that support auto-hide hide the stage, avatar, name and level,
                    // and never when the lyric is empty; every other song shows them again.
                    val hideSong = autoHideEnabled && autoHide && song.lyric.isNotEmpty()
                    // Example: a song that supports auto-hide, with autoHide true and a non-empty
                    // lyric, gives hideSong = true, so these four views are hidden. For the same
                    // song with autoHide false, they show again.
                    binding.stageBackground.isVisible = !hideSong
                    binding.userAvatar.isVisible = !hideSong
                    binding.userName.isVisible = !hideSong
                    binding.userLevel.isVisible = !hideSong
                    // The lyric is visible only when songType is not 4 and the lyric is non-empty.
                    // On top of that, a song that does not support auto-hide also needs autoHide
                    // to be false. A song that supports it keeps its lyric visible even while
                    // auto-hide hides the other views.
                    binding.lyric.isVisible = song.songType != 4
                            && song.lyric.isNotEmpty()
                            && if (song.supportsAutoHide()) true else !autoHide
                }
        }
    }

    /**
     * @param statusBarsTop 系统WindowInsets的状态栏高度
     * @param insetsCompat 系统WindowInsets根对象
     */
    override fun applyInsets(statusBarsTop: Int, insetsCompat: WindowInsetsCompat) {
        super.applyInsets(statusBarsTop, insetsCompat)
        // The guideline sits below the status bar plus the top app bar. For example, statusBarsTop
        // 24 px plus a 56 px bar height gives 80 px.
        binding.guideline.setGuidelineBegin(statusBarsTop + resources.getDimensionPixelSize(R.dimen.top_app_bar_height))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SongContentBinding.inflate(inflater, container, false)
        // Both bindings wrap the same root, so their views are looked up inside this single
        // inflated layout.
        controls = LiveSingControlsBinding.bind(binding.root)
        singInfo = LiveSingInfoBinding.bind(binding.root)
        // The click handler reads the tag that updateSong stores on the avatar.
        binding.userAvatar.setOnClickListener(this::onUserClick)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchOnLifecycle(Lifecycle.State.STARTED) {
            // distinctUntilChangedBy keeps other uiState changes from triggering a restyle. Only a
            // new roomStageBG rebinds the stage.
            liveViewModel.uiState
                .distinctUntilChangedBy { it.roomStageBG }
                .collectLatest { state ->
                    binding.stageBackground.bindStage(state.roomStageBG?.takeIf { it.stageType() != 1 }) {}
                    applyRoomStage(state.roomStageBG)
                }
        }

        LyricSync.attach(binding.lyric, this)
    }

    /**
     * @param song 演唱的歌曲
     */
    override suspend fun updateSong(song: LiveCurrentSong) {
        super.updateSong(song)
        // Stored so that onUserClick can read it back from the view.
        binding.userAvatar.tag = song
        binding.userName.text = song.userName

        // Songs that support auto-hide load the avatar at once; all others wait 40000 ms.
        val avatarDelay = if (song.supportsAutoHide()) 0L else 40000L
        song.loadAvatar(requestManager, binding.userAvatar, ratio = 0.2005988f, animated = false, delayMillis = avatarDelay)
        song.loadLevelIcon(requestManager, binding.userLevel)

        // For songType 4 or an empty lyric, the method returns before setLyric and before any
        // position tracking starts.
        if (song.songType == 4 || song.lyric.isEmpty()) {
            return
        }
        binding.lyric.setLyric(song.songType, song.lyric)
        // Only a Normal host with a timed lyric follows the live position.
        if (song.hostType != HostType.Normal) return
        if (!binding.lyric.isTimed()) return
        // This collect keeps updateSong suspended until its coroutine is cancelled. flatMapLatest
        // switches over when uiState carries a new livePosition flow, and conflate skips positions
        // the lyric could not keep up with. The offset never drops below 0: with a position of
        // 12.5 and a startTime of 10 the lyric gets 2.5, and with a position of 8 it gets 0.
        liveViewModel.uiState
            .distinctUntilChangedBy { it.livePosition }
            .flatMapLatest { it.livePosition }
            .conflate()
            .collectLatest { position ->
                binding.lyric.updatePosition((position - song.startTime).coerceAtLeast(0f))
            }
    }

    private fun applyRoomStage(roomStageBG: RoomStageBackground?) {
        // This is the same test used for the sofa icon in bindContent. It styles the song name,
        // time, user name, lm background, sofa flag and all four buttons together.
        if (roomStageBG != null && roomStageBG.stageType() == 1 && roomStageBG.stageStatus() == 2) {
            singInfo.songName.applyStageTextStyle()
            singInfo.songTime.applyStageTextStyle()
            binding.userName.applyStageTextStyle()
            binding.lmUser.setBackgroundResource(R.drawable.live_background_18_2)
            (binding.lmUser.adapter as? LmAdapter)?.setUseSofaIcon(true)
            // 底部控制区的按钮改为半透
            controls.firstButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#33000000"))
            controls.firstButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
            controls.secondButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#33000000"))
            controls.secondButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
            controls.thirdButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#33000000"))
            controls.thirdButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
            controls.fourthButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#33000000"))
            controls.fourthButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
        } else {
            // Every element the stage branch changed is set back here, so switching stages in
            // either direction leaves no mixed styling.
            singInfo.songName.clearStageTextStyle()
            singInfo.songTime.clearStageTextStyle()
            binding.userName.setStageTextColor(Color.parseColor("#FFD8D8D8"))
            binding.lmUser.setBackgroundResource(R.drawable.live_background_18)
            (binding.lmUser.adapter as? LmAdapter)?.setUseSofaIcon(false)
            // 底部控制区的按钮改为灰白
            controls.firstButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1AFFFFFF"))
            controls.firstButton.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFFFE9C3")))
            controls.secondButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1AFFFFFF"))
            controls.secondButton.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFFFE9C3")))
            controls.thirdButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1AFFFFFF"))
            controls.thirdButton.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFFFE9C3")))
            controls.fourthButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1AFFFFFF"))
            controls.fourthButton.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFFFE9C3")))
        }
    }

    /**
     * Created on the first layout pass of lmUser. The isInitialized check there prevents it from
     * being created or attached twice.
     */
    private lateinit var badgeDrawable: BadgeDrawable

    private fun onUserClick(view: View) {
        // If the tag is not a Track, including when it is unset, the click does nothing.
        val user = view.tag as? Track ?: return
        with(UserPageNavigator) { openUserPage(user) }
    }
}
