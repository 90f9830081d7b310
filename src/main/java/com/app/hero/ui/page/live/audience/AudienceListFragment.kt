/*
 * Shows a live room's two lists in one RecyclerView and turns song taps into option menus or
 * profile views. onCreateView chains userAdapter and songAdapter in a ConcatAdapter, and
 * onViewCreated feeds each one from a flow inside audienceViewModel.viewState. A tapped song gets
 * an ActionSheet of AudienceMenuItem options chosen by session role, row position and ownership.
 * The chosen id comes back through onMenuItemSelected and is dispatched to audienceViewModel as a
 * MenuItemAction.
 */
package com.app.hero.ui.page.live.audience

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ConcatAdapter
import com.app.hero.model.Track
import com.app.hero.ui.page.live.collectAlerts
import com.app.hero.ui.page.live.priority.PriorityActivity
import com.app.hero.ui.page.live.utils.LiveSessionFacade
import databinding.AudienceListBinding
import dialog.ActionSheet
import m1.LiveSongHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import lifecycle.launchOnLifecycle
import menu.ActionItem

class AudienceListFragment : AudienceBaseFragment(), LiveAudienceAdapter.AudienceItemListener,
    SongRankAdapter.SongListener {

    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    private lateinit var binding: AudienceListBinding
    /**
     * Both adapters are built on first use, in onCreateView, and kept for this fragment instance.
     */
    private val userAdapter: SongRankAdapter by lazy {
        SongRankAdapter(glide, this)
    }
    private val songAdapter: LiveAudienceAdapter by lazy {
        LiveAudienceAdapter(glide, this)
    }

    /**
     * Maps the chosen ActionItem id back to an AudienceMenuItem, since ids are the titleResId
     * values set in onSongClick. The lookup runs over every enum constant, not only the offered
     * ones. MSG_SEE_INFO opens the profile here instead of reaching the view model, and an id with
     * no match is dropped.
     */
    private fun onMenuItemSelected(
        item: Track,
        menus: Array<AudienceMenuItem>,
        position: Int,
        lastIndex: Int,
        itemId: Int
    ) {
        // id 6168 triggers no menu action
        if (itemId == 6168) {
            return
        }
        val messageId = itemId
        if (messageId == AudienceMenuItem.MSG_SEE_INFO.titleResId) {
            onUserClicked(item)
            return
        }
        val menuItem =
            menus.firstOrNull { it.titleResId == messageId }
        if (menuItem != null) {
            audienceViewModel.dispatch(
                AudienceAction.MenuItemAction(
                    menuItem,
                    item,
                    position,
                    lastIndex
                )
            )
        }
    }


    /**
     * Song options need a LiveUserSong that the viewer manages or owns. Row 0 only offers deleting
     * the current song. Example for a manager at position 1 with lastIndex 3: no MSG_PRIORITY or
     * MSG_PRIORITY_UP (needs position > 1), then MSG_PRIORITY_DOWN and MSG_PRIORITY_LAST (1 < 3),
     * then MSG_DEL_SONG.
     */
    override fun onSongClick(item: Track, position: Int, lastIndex: Int) {
        val menus = mutableListOf<AudienceMenuItem>()
        val session = LiveSessionFacade.getCurrentState()
        if (item is LiveUserSong && (session.isOwnerOrManager() || LiveSongHelper.isOwnSong(item))) {

            if (position == 0) { // 当前播放

                menus.add(AudienceMenuItem.MSG_DEL_CURR_SONG_MUSIC)
            } else {
                if (session.isOwnerOrManager()) { // 房主或管理

                    if (position > 1) { // 置顶

                        menus.add(AudienceMenuItem.MSG_PRIORITY)
                        menus.add(AudienceMenuItem.MSG_PRIORITY_UP)
                    }
                    if (position < lastIndex) {
                        menus.add(AudienceMenuItem.MSG_PRIORITY_DOWN)
                        menus.add(AudienceMenuItem.MSG_PRIORITY_LAST)
                    }
                }
                menus.add(AudienceMenuItem.MSG_DEL_SONG)
            }
        }
        // Removing the user is offered only to an owner or manager, and only for someone else's
        // item. A LiveUserSong must not be offline, and the target user must not be an owner or
        // manager.
        if (session.isOwnerOrManager() && !LiveSongHelper.isOwnSong(item)) {
            if (item !is LiveUserSong || !item.isOffline()) {
                if (!LiveSessionFacade.getLiveUser(
                        item.getUserId()
                    ).isOwnerOrManager()
                ) {
                    menus.add(AudienceMenuItem.MSG_DEL_USER)
                }
            }
        }
        // MSG_SEE_INFO is only added next to another option, so a viewer with no rights skips the
        // sheet and goes straight to the profile.
        if (menus.isNotEmpty()) {
            menus.add(AudienceMenuItem.MSG_SEE_INFO)
        }
        if (menus.isEmpty()) {
            onUserClicked(item)
        } else {

            val allMenus: Array<AudienceMenuItem> = AudienceMenuItem.values()
            val actionSheet = ActionSheet(requireContext()) {
                onMenuItemSelected(item, allMenus, position, lastIndex, it)
            }
            val optionList = arrayListOf<ActionItem>()
            for (menu in menus) {
                optionList.add(
                    ActionItem(
                        menu.titleResId,
                        getString(menu.titleResId)
                    )
                )
            }
            actionSheet.setItems(optionList)
            actionSheet.show()
        }
    }

    /**
     * Bottom padding equals the navigation bar height, so the last rows can scroll clear of it.
     */
    override fun applyNavigationInsets(
        navigationBarsBottom: Int,
        insetsCompat: WindowInsetsCompat
    ) {
        binding.list.updatePadding(
            bottom = navigationBarsBottom
        )
    }

    override fun onSongHonorClick(iid: Long) {
        val context = requireContext()
        val intent = Intent(context, PriorityActivity::class.java)
        intent.putExtra("iid", iid)
        startActivity(intent, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = AudienceListBinding.inflate(inflater, container, false)
        // userAdapter's rows come first, then songAdapter's.
        binding!!.list.adapter = ConcatAdapter(
            this.userAdapter!!, this.songAdapter!!
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gate for the second collector: it starts null, and filterNotNull holds back userList
        // until the first songList is submitted and the value becomes 0. Setting 0 again emits
        // nothing, so it only opens once.
        val notifyFlow = MutableStateFlow<Any?>(null)
        launchOnLifecycle(Lifecycle.State.STARTED) {
            // Re-subscribes only when the songList flow itself changes. collectLatest cancels
            // unfinished work for a superseded emission.
            audienceViewModel.viewState
                .distinctUntilChangedBy {
                    it.songList
                }
                .flatMapLatest {
                    it.songList
                }
                .collectLatest {
                    userAdapter.submit(it)
                    // compareAndSet retries if the value changed between the read and the set.
                    while (true) {
                        val old = notifyFlow.value
                        if (notifyFlow.compareAndSet(old, 0)) {
                            break
                        }
                    }
                }
        }
        launchOnLifecycle(Lifecycle.State.STARTED) {
            audienceViewModel.viewState
                .distinctUntilChangedBy {
                    it.userList
                }
                .flatMapLatest {
                    it.userList
                }
                .combine(notifyFlow.filterNotNull()) { i, j -> i }
                .collectLatest {
                    songAdapter.submit(it)
                }
        }
        collectAlerts(audienceViewModel)
    }

    override fun onUserEntered(id: Long) {
        audienceViewModel.dispatch(AudienceAction.UserIdAction(id))
    }

    override fun onUserClicked(user: Track) {
        showUserProfile(user)
    }
}
