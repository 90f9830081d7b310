/*
 * Base for the stage pages that show a song: once the room's UI state holds song content, each
 * page follows that content's song flow and is given the status-bar insets. Subclasses customise
 * it through hooks that chain onContentReady to bindContent to updateSong, and onInsetsApplied to
 * applyInsets. The file also holds the shared page-action view model, binding aliases for the
 * mic-link list, and the fashion-show page.
 */
package com.app.hero.ui.page.live.singContent

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.isInitiator
import databinding.AiqaContentBinding
import databinding.SongContentBinding
import e6.PageAction
import events.PageEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import lifecycleext.launchWhen
import prefs.SpStore

/**
 * A song's page on the stage: it takes the song content once the room has one, follows its song
 * (updateSong), and lays itself out below the status bar.
 */
abstract class BaseSingContentFragment : SingContentFragment() {
    abstract val controls: ViewBinding
    abstract val singInfo: ViewBinding

    /**
     * Both view models are activity-scoped, so every stage page and the activity share one
     * LiveViewModel and one PageViewModel.
     */
    private val viewModel: LiveViewModel by activityViewModels()
    private val pages: PageViewModel by activityViewModels()
    val liveViewModel: LiveViewModel get() = viewModel
    fun liveViewModel() = viewModel
    val pageViewModel: PageViewModel get() = pages
    fun pageViewModel() = pages

    /** The user's setting: the singer's details step aside for the lyric. */
    protected val songAutoHide: Flow<Boolean> by lazy { SpStore.observe("song_auto_hide", false) }

    /** Whether the user leads the song's mic link. */
    fun initiatorFlow(): Flow<Boolean> = viewModel.uiState.flatMapLatest { state ->
        // No one leads before the song's link says so, and a song without a link has none.
        (state.singContent as? LiveSingContent.SongContent)?.lmStates?.map { it.role.isInitiator() }?.onStart { emit(false) } ?: flowOf(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener returns the insets unchanged, so child views still receive them after the
        // hook has seen the status-bar top.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            onInsetsApplied(insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, insets)
            insets
        }
        // first() suspends until the state holds song content and then stops collecting, so
        // onContentReady runs once per view and later content changes do not reach it.
        viewLifecycleOwner.launchWhen(Lifecycle.State.CREATED) {
            onContentReady(viewModel.uiState.map { it.singContent }.filterIsInstance<LiveSingContent.SongContent>().first())
        }
    }

    /**
     * An override that skips bindContent means the song flow is never followed.
     */
    open fun onContentReady(content: LiveSingContent.SongContent) = bindContent(content)

    open fun bindContent(content: LiveSingContent.SongContent) {
        viewLifecycleOwner.launchWhen(Lifecycle.State.STARTED) {
            // collectLatest cancels an updateSong that is still running when a newer song arrives;
            // null songs are skipped.
            content.songFlow.filterNotNull().collectLatest { updateSong(it) }
        }
    }

    open suspend fun updateSong(song: LiveCurrentSong) {}

    open fun onInsetsApplied(statusBarsTop: Int, insetsCompat: WindowInsetsCompat) = applyInsets(statusBarsTop, insetsCompat)

    open fun applyInsets(statusBarsTop: Int, insetsCompat: WindowInsetsCompat) {}

    /** Presses the control, as the user would. */
    fun onClick(view: View) = view.performClick()
}

/** The stage page's actions, for the room screen to follow. */
class PageViewModel : ViewModel() {
    /**
     * tryEmit never suspends: it succeeds while the 8-slot buffer has room, and with no collector
     * the action is simply dropped, since the flow replays nothing.
     */
    val actions = MutableSharedFlow<Any>(extraBufferCapacity = 8)

    /**
     * Actions and events go into the same flow, so collectors filter by type.
     */
    fun send(action: PageAction) {
        actions.tryEmit(action)
    }

    fun dispatch(event: PageEvent) {
        actions.tryEmit(event)
    }
}

/** The mic-link list on the stage, as the pages name it. */
val SongContentBinding.lmUser: RecyclerView get() = userList
/**
 * Both bindings expose the list under one name, so pages can treat them alike.
 */
val AiqaContentBinding.lmUser: RecyclerView get() = userList

/** A fashion-show song on the stage: its picture. */
class FigureShowFragment : SingContentFragment() {
    private val viewModel: LiveViewModel by activityViewModels()

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): View =
        databinding.FigureShowBinding.inflate(inflater, container, false).root.apply {
            // The content is read once, when the view is made; if it is not a fashion show, the
            // picture stays empty.
            val picture = android.widget.ImageView(context).also(::addView)
            (viewModel.uiState.value.singContent as? LiveSingContent.FigureShow)?.let { Glide.with(this).load(it.fashionShowImageUrl).into(picture) }
        }
}

/** The member's mic link is open. */
val com.app.hero.ui.page.live.utils.LmState.isOnline: Boolean get() = online
