/*
 * Hosts the live room's singing area as a child fragment and intercepts the back press while the
 * user is singing. onViewCreated watches the view model's sing content and updates the back
 * callback on every change. It swaps the child fragment only for figure or song content that the
 * current child does not already match. The back callback is created and registered on the first
 * content in which the user sings; from then on, both content changes and the drawer's button
 * state switch it on or off. Back then shows an exit dialog whose text depends on the current
 * song's mic type, and finishing closes the room before letting the press through.
 */
package app.live.fragment2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import com.app.hero.model.HostType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.LiveSingContent.FigureShow
import com.app.hero.ui.page.live.LiveSingContent.NoSongContent
import com.app.hero.ui.page.live.LiveSingContent.SongContent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel
import com.app.hero.ui.page.live.singContent.FigureShowFragment
import com.app.hero.ui.page.live.singContent.SingContentFragment
import com.app.hero.ui.page.live.singContent.SingContentFragment2
import com.app.hero.ui.page.live.singContent.SingContentFragment3
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import m1.isSelf
import r6.ButtonState
import r6.ExitDialog
import r6.create
import s3.ApiUrls
import t1.launchOnLifecycle

internal class LiveSingFragment : Fragment() {
    private val liveViewModel by activityViewModels<LiveViewModel>()
    private val drawerViewModel by activityViewModels<LiveDrawerViewModel>()

    /**
     * Stays null until the first self-sing content, so a non-null value tells observeContent the
     * callback is already registered. The getter below creates it on first use.
     */
    private var exitCallbackInstance: ExitBackCallback? = null
    private val exitCallback: ExitBackCallback
        get() = exitCallbackInstance ?: ExitBackCallback().also { exitCallbackInstance = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchOnLifecycle(Lifecycle.State.STARTED) {
            // Reacts only when singContent changes by equality, so other ui state updates re-run
            // neither the callback update nor the fragment swap. The filter below stops
            // NoSongContent, so the last shown fragment stays in place.
            liveViewModel.uiState.distinctUntilChangedBy { it.singContent }
                .map { it.singContent }
                // Every content, none included, says whether back asks first.
                .onEach { content ->
                    content.observeContent()
                }
                .filter { it is FigureShow || it is SongContent }
                .collectLatest { content ->
                    val contentFragment = childFragmentManager.findFragmentById(android.R.id.content)
                    // matches is false for an empty container, so the first content always
                    // commits. For content needing the same fragment kind it returns early,
                    // keeping the shown fragment and its state instead of recreating it.
                    if (contentFragment matches content) return@collectLatest

                    childFragmentManager.commit {
                        setReorderingAllowed(true)
                        setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        // Targets the container built in onCreateView, whose id is also the one
                        // findFragmentById looks up above.
                        replace(android.R.id.content, content.contentFragment)
                    }
                }
        }
    }

    // Only while the user sings himself is the back press intercepted by an exit dialog.
    private fun LiveSingContent.observeContent() {
        // Once registered, the callback follows each new content, unless the open drawer holds it.
        exitCallbackInstance?.isEnabled = isSelfSing() && drawerViewModel.state.value.state != ButtonState.Disabled
        if (!this.isSelfSing()) return
        // Registration happens once. The callback is tied to viewLifecycleOwner, so the dispatcher
        // drops it when the view is destroyed.
        if (exitCallbackInstance != null) return

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, exitCallback)
        launchOnLifecycle(Lifecycle.State.STARTED) {
            // Enabled re-checks the latest content rather than the receiver of this call, so a
            // song that ended while the drawer was closed stays unguarded. Any other state leaves
            // the flag unchanged.
            drawerViewModel.uiState.collectLatest { uiState ->
                when (uiState.state) {
                    ButtonState.Enabled -> exitCallback.isEnabled = liveViewModel.uiState.value.singContent.isSelfSing()
                    ButtonState.Disabled -> exitCallback.isEnabled = false
                    else -> {}
                }
            }
        }
    }

    private fun LiveSingContent.isSelfSing(): Boolean {
        // A SongContent whose current song is null counts as not singing.
        return when (this) {
            is FigureShow -> this.isSelf()
            NoSongContent -> false
            is SongContent -> this.currentSong.value?.isSelf() ?: false
        }
    }

    private val LiveSingContent.contentFragment: SingContentFragment
        get() {
            // Order matters: with the feature on, an AIQA song gets SingContentFragment2 even when
            // a performer is set. Otherwise a performer picks PerformerSingFragment and everything
            // else gets SingContentFragment3. For example, a Compere song with a performer yields
            // PerformerSingFragment.
            return when (this) {
                is FigureShow -> FigureShowFragment()
                is SongContent -> {
                    if (ApiUrls.isFeatureEnabled() && currentSong.value?.micType == HostType.AIQA) {
                        SingContentFragment2()
                    } else if (performer != null) {
                        PerformerSingFragment()
                    } else {
                        SingContentFragment3()
                    }
                }

                else -> {
                    // Only NoSongContent can reach this branch, and the filter in onViewCreated
                    // keeps it out.
                    throw IllegalArgumentException("content could be either FigureShow or Song")
                }
            }
        }

    private inner class ExitBackCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            ExitDialog {
                // Reads the song at press time, not at callback creation.
                val content = liveViewModel.uiState.value.currentSong
                val isAiqaSong =
                    content != null && content.micType == HostType.AIQA
                val isHostSong =
                    content != null && content.micType == HostType.Compere

                // AIQA is checked before Compere. An AIQA song whose name is null shows an empty
                // name in the message.
                val messageText = when {
                    isAiqaSong -> {
                        getString(R.string.live_exit_room_alert_3, content?.songName ?: "")
                    }

                    isHostSong -> {
                        getString(R.string.live_exit_room_alert_2)
                    }

                    else -> {
                        getString(R.string.live_exit_room_alert_1)
                    }
                }

                // The left button closes the room, then disables this callback before re-dispatching
                // the back press, so the press leaves instead of reopening the dialog.
                create(
                    messageText = messageText,
                    titleTextRes = R.string.leave_room,
                    leftButtonTextRes = if (isAiqaSong) {
                        R.string.finish_aiqa
                    } else if (isHostSong) {
                        R.string.finish_compere
                    } else {
                        R.string.finish_singing
                    },
                    rightButtonTextRes = if (isAiqaSong) {
                        R.string.continue_aiqa
                    } else if (isHostSong) {
                        R.string.continue_compere
                    } else {
                        R.string.continue_singing
                    },
                    onRightButton = {},
                    onLeftButton = {
                        liveViewModel.sendEvent(LiveEvent.CloseEvent)
                        this@ExitBackCallback.isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                )
            }.show(childFragmentManager, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Built in code rather than inflated from a layout.
        return FragmentContainerView(requireContext()).apply {
            id = android.R.id.content
        }
    }
}

// Whether the fragment already shown is the one the content needs.
private infix fun Fragment?.matches(content: LiveSingContent): Boolean {
    // A null receiver, meaning an empty container, or any unlisted fragment falls to else and
    // forces a replace.
    return when (this) {
        is FigureShowFragment -> content is FigureShow
        is SingContentFragment2 -> {
            val song = (content as? SongContent)?.currentSong?.value
            // With the feature off this is always false, so a shown SingContentFragment2 is
            // replaced on the next content.
            ApiUrls.isFeatureEnabled() && song != null && HostType.AIQA == song.micType
        }

        is PerformerSingFragment -> {
            // Only the performer is checked here, not the song's mic type.
            content is SongContent && content.performer != null
        }

        is SingContentFragment3 -> {
            // A challenge song takes the challenge page, as contentFragment chooses.
            content is SongContent && content.performer == null
                && !(ApiUrls.isFeatureEnabled() && content.currentSong.value?.micType == HostType.AIQA)
        }

        else -> false
    }
}
