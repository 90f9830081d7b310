/*
 * Shows a paged list of tracks and a count in the top bar title, both taken from flows in the view
 * model's state. Tapping a user opens an action menu through LiveEventSource with this activity as
 * the UserActionsListener, so the menu's callbacks come back here to open a profile, room info or
 * gift screen. onUserEntered passes an id to the view model as a LoadUser intent. In onCreate the
 * binding is inflated before content and insets are set, and the adapter is attached before state
 * collection starts.
 */
package com.app.hero.ui.page.live.priority

import databinding.ActivityPriorityBinding
import databinding.TopBarBinding
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.activity.viewModels
import com.app.hero.model.Track
import com.app.hero.ui.live.LiveGiftTypeActivity
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.enableEdgeToEdge
import com.app.hero.ui.page.live.audience.AudienceListener
import com.app.hero.ui.page.live.audience.SimpleAudienceAdapter
import com.bumptech.glide.RequestManager
import h4.UserActionsListener
import com.app.hero.ui.page.live.utils.LiveEventSource
import p5.UserInfo
import q1.wrap
import r6.bottomInset
import r6.lazyGlide
import r6.topInset
import t1.launchOnLifecycle
import v4.RoomManager
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class PriorityActivity : BindingActivity<ActivityPriorityBinding>(),
    AudienceListener, UserActionsListener {

    /**
     * viewModels() keeps the same instance across configuration changes, so its flows and cached
     * pages are reused.
     */
    private val viewModel: PriorityViewModel by viewModels()

    private val glideManager: RequestManager by lazyGlide()

    /**
     * Built on first use, so glideManager and this activity, as the AudienceListener, are read
     * only when onCreate attaches the adapter.
     */
    private val listAdapter: SimpleAudienceAdapter by lazy {
        SimpleAudienceAdapter(glideManager, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPriorityBinding.inflate(layoutInflater)
        // The top bar is bound on the activity's own root view, so its views must be part of
        // ActivityPriorityBinding's layout.
        val bindingTopBar = TopBarBinding.bind(binding.root)
        setContentView(binding.root)
        // Moves the close button below the top inset and pads the list's bottom. It returns the
        // insets unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            bindingTopBar.closeButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.topInset()
            }
            binding.list.updatePadding(
                bottom = insets.bottomInset()
            )
            insets
        }
        bindingTopBar.closeButton.setOnClickListener {
            // Goes through the dispatcher so any registered back callbacks run, as they would for
            // a system back press.
            onBackPressedDispatcher.onBackPressed()
        }
        // The adapter is set before collection starts, so the first paging data has a target.
        binding.list.adapter = listAdapter
        collectState(bindingTopBar)
        enableEdgeToEdge(binding.root)
    }

    private fun collectState(bindingTopBar: TopBarBinding) {
        launchOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.state.collectLatest { state ->
                // Each new state restarts both inner collectors
                coroutineScope {
                    launch {
                        // collectLatest lets newer PagingData cancel the previous submitData call.
                        state.priorityList.collectLatest { votes ->
                            listAdapter.submitData(votes)
                        }
                    }
                    launch {
                        // The count replaces the title text as a plain number, for example 7
                        // becomes "7".
                        state.priorityCount.collectLatest { count ->
                            bindingTopBar.title.text = count.toString()
                        }
                    }
                }
            }
        }
    }

    override fun onUserClicked(user: Track) {
        LiveEventSource.showUserActions(this, user, this)
    }

    override fun openUserProfile(userName: String?) {
        if (userName != null) {
            LiveActivity.openProfile(this, userName)
        }
    }

    override fun openLiveInfo(userInfo: UserInfo?, userName: String?) {
        LiveActivity.openInfo(this, userInfo, userName)
    }

    /**
     * Nothing starts when userId is null or RoomManager returns no room info. The queue item is
     * looked up but not checked, so it is passed into the extras as returned.
     */
    override fun openGiftType(userId: String?, userName: String?, songKeyId: Long) {
        val user = userId ?: return
        val song = RoomManager.instance.getQueueItem(user)
        val room = RoomManager.instance.getRoomInfo() ?: return
        startActivity(Intent(this, LiveGiftTypeActivity::class.java).apply {
            putExtra("INTENT_USER_ID", userId)
            putExtra("INTENT_USER_NAME", userName)
            putExtra("INTENT_ROOM_INFO", room)
            putExtra("INTENT_LIVE_SONGINFO", song)
        })
    }

    /**
     * Muting and removing users are ignored on this screen.
     */
    override fun onUserMuted(userId: String?) = Unit
    override fun onUserRemoved(userId: String?) = Unit

    override fun onUserEntered(iid: Long) {
        viewModel.dispatch(PriorityIntent.LoadUser(iid))
    }

    /**
     * newBase.wrap() replaces the base context before the activity attaches, so the activity uses
     * whatever that wrapper returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase.wrap())
    }
}
