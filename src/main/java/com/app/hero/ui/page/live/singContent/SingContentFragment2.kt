/*
 * Shows a live singing page whose main area is a web view run by a shared challenge manager, plus
 * a horizontal list of linked users. One layout is inflated, and the controls and info bindings
 * are bound to its same root. Once the base class reports the content ready, two observers run
 * while the fragment is started. One wires the manager's callbacks and hands over the web view for
 * each song; the other keeps the user list and its request badge in step with the link state. On
 * destroy the manager is reset and detached before the web view is released.
 */
package com.app.hero.ui.page.live.singContent

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.utils.AiChallengeManager
import com.app.hero.ui.page.live.utils.isInitiator
import common.SpacingItemDecoration
import common.lazyRequestManager
import components.LmAdapter
import components.UserNavigator
import databinding.AiqaContentBinding
import databinding.SingControlsBinding
import databinding.SingInfoBinding
import dimens.dpToPx
import events.PageEvent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import lifecycle.launchOnState
import logging.LiveLog

class SingContentFragment2 : BaseSingContentFragment() {
    private lateinit var binding: AiqaContentBinding
    override lateinit var controls: SingControlsBinding
    override lateinit var singInfo: SingInfoBinding
    /**
     * Created once on the first layout after the list is shown, then reused and only updated.
     */
    private var badgeDrawable: BadgeDrawable? = null

    private val glideRequestManager by lazyRequestManager(this)

    override fun onInsetsApplied(statusBarsTop: Int, insetsCompat: WindowInsetsCompat) {
        super.onInsetsApplied(statusBarsTop, insetsCompat)
        // The guideline sits below the status bar and app bar, e.g. a status bar top of 63 px plus
        // a bar height of 168 px puts it at 231 px.
        binding.guideline.setGuidelineBegin(
            statusBarsTop + resources.getDimensionPixelSize(com.app.hero.ui.R.dimen.top_app_bar_height)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = AiqaContentBinding.inflate(inflater, container, false)
        // Both bindings look up views inside the same inflated root, so they must be set here
        // before the base class uses them.
        controls = SingControlsBinding.bind(binding.root)
        singInfo = SingInfoBinding.bind(binding.root)
        return binding.root
    }

    override fun onContentReady(content: LiveSingContent.SongContent) {
        super.onContentReady(content)
        // The super call runs first, then both observers start.
        this.observeLmUsers(content)
        this.observeSongs(content)
    }

    override fun onDestroy() {
        LiveLog.debug("onDestroy: SingContentAIQA")
        liveViewModel().viewState().value.aiqaManager.reset()
        // The manager drops its web view reference before that view is released below.
        liveViewModel().viewState().value.aiqaManager.setWebView(null)
        binding.webview.release()
        super.onDestroy()
    }

    private fun observeSongs(content: LiveSingContent.SongContent) {

        launchOnState(this, Lifecycle.State.STARTED) {
            // Combine emits only after both flows have emitted, and again when either changes. The
            // flag itself is ignored, so a change in initiator status reruns the wiring with the
            // latest song. No work happens until a song is non-null.
            combine(initiatorFlow(), content.songFlow.filterNotNull()) { flag, song -> Pair(flag, song) }
                .collectLatest { (_, song) ->
                    AiChallengeManager.getInstance()?.currentSong = song
                    // When the manager reports ready, the fragment behaves as if the second
                    // control button were clicked.
                    AiChallengeManager.getInstance()?.readyCallback = {
                        onClick(controls.button2)
                    }
                    AiChallengeManager.getInstance()?.resultCallback = { msg, atList ->
                        liveViewModel().dispatch(LiveEvent.SendAIQAMsg(msg, atList))
                    }
                    AiChallengeManager.getInstance()?.messageCallback = { text ->
                        liveViewModel().dispatch(LiveEvent.ShowInputTextEvent(text, false, 1))
                    }
                    AiChallengeManager.getInstance()?.completeCallback = {
                        liveViewModel().dispatch(LiveEvent.EmptyEvent)
                    }
                    AiChallengeManager.getInstance()?.errorCallback = { userId ->
                        UserNavigator.openUser(this@SingContentFragment2, userId)
                    }

                    // Hand this fragment's web view to the manager only if it holds another one
                    if (AiChallengeManager.getInstance()?.isOtherWebView(binding.webview) == true) {
                        AiChallengeManager.getInstance()?.setWebView(binding.webview)
                        binding.webview.prepare()
                        AiChallengeManager.getInstance()?.loadSongPage()
                    }
                }
        }
    }


    @SuppressLint("UnsafeOptInUsageError")
    private fun observeLmUsers(content: LiveSingContent.SongContent) {
        launchOnState(this, Lifecycle.State.STARTED) {
            // If there is no link state flow, nothing is collected and the coroutine ends.
            content.lmStateFlow?.collectLatest {
                binding.lmUser.isVisible = it.isOnline
                if (it.isOnline) {
                    // The null check means the spacing decoration and adapter are added only once,
                    // so repeated emissions do not stack decorations.
                    if (binding.lmUser.adapter == null) {
                        binding.lmUser.addItemDecoration(SpacingItemDecoration(dpToPx(this@SingContentFragment2, 7.5f)))
                        binding.lmUser.adapter = LmAdapter(
                            glideRequestManager = glideRequestManager,
                            lmState = it,
                            onJoinClick = {
                                pageViewModel().dispatch(PageEvent.LmClick)
                                liveViewModel().dispatch(LiveEvent.LmStartEvent)
                            })
                    }

                    // A new one-shot listener is added for each online emission, and it removes
                    // itself on the next layout pass. It captures that emission's state.
                    binding.lmUser.viewTreeObserver.addOnGlobalLayoutListener(object :
                        android.view.ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            binding.lmUser.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            if (badgeDrawable == null) {
                                badgeDrawable = BadgeDrawable.create(requireContext())
                                BadgeUtils.attachBadgeDrawable(badgeDrawable!!, binding.lmUser)
                            }
                            badgeDrawable!!.number = it.newRequest
                            // The badge is shown only for an initiator with pending requests, e.g.
                            // a newRequest of 3 shows 3, while 0 hides it.
                            badgeDrawable!!.setVisible(isInitiator(it.role) && it.newRequest > 0)
                        }
                    })

                    (binding.lmUser.adapter as LmAdapter).let { adapter ->
                        adapter.setLmState(it)
                        adapter.setItems(it.users)
                    }
                }
            }
        }
    }
}
