/*
 * Shows the mic-link panel of a live room: a seat list for everyone, plus either a pending-request
 * list for the initiator or a status text and one action button for everyone else. The view
 * model's state is narrowed to changes in sing content and unwrapped into the current song's
 * LmState flow, and each LmState redraws both lists and the role-dependent controls. The action
 * button carries the shown role as its tag, and onClick and lmExit read that tag to choose between
 * joining, cancelling a request and leaving the mic. The lmState field keeps the last drawn state
 * so the request adapter can disable accept buttons when seats are full.
 */
package app.live.fragment

import account.ServerClock
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import base.BaseUi
import com.app.hero.model.Track
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.LiveViewState
import com.app.hero.ui.page.live.utils.LmState
import com.app.hero.ui.page.live.utils.RoleType
import com.app.hero.ui.page.live.utils.isInitiator
import com.app.hero.ui.page.live.utils.isParticipator
import com.app.hero.ui.page.live.utils.isRequester
import com.bumptech.glide.RequestManager
import common.ActionGate
import databinding.FragmentLiveLmBinding
import databinding.ItemLmRequestBinding
import dimens.dp
import events.ItemEventHost
import extensions.DialogHolderFragment
import extensions.SpaceItemDecoration
import extensions.bindAvatar
import extensions.bindAvatarDecor
import extensions.buildDialog
import extensions.inflater
import extensions.lazyGlide
import holder.SeatViewHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import scope.launchWhen

class LiveRoomFragment : BaseUi.PanelFragment(), View.OnClickListener {
    private lateinit var binding: FragmentLiveLmBinding
    private val viewModel: LiveViewModel by activityViewModels()
    private val glide by lazyGlide()

    /** The mic link as last shown, for the request list's full check. */
    private var lmState: LmState? = null

    /**
     * Both branches end in the same LmExit dispatch, because the dialog's positive button runs
     * lmExitAction. A remote user, or a local user whose button role is not Participator, leaves
     * at once.
     */
    private fun lmExit(userId: Long) {
        val lmExitAction = { viewModel.dispatch(LiveEvent.LmExit(userId)) }
        // The local participant is asked to confirm before leaving the mic
        if (ServerClock.isLocalUser(userId) && (binding.button1.tag as? RoleType)?.isParticipator() == true) {
            DialogHolderFragment {
                buildDialog(
                    messageRes = R.string.live_room_stop_lm_tip,
                    positiveRes = R.string.dia_ok_str,
                    negativeRes = R.string.dia_cancel_str,
                    onPositive = lmExitAction
                )
            }.show(childFragmentManager, null)
        } else {
            lmExitAction.invoke()
        }
    }

    /**
     * Only button1 is handled, and its tag is the role written on it during the last render.
     */
    override fun onClick(v: View) {
        if (v.id != android.R.id.button1) {
            return
        }
        val roleType = v.tag
        // With no role, the click must pass the ActionGate check, and only then does
        // onStopLmConfirmed dispatch the request to join.
        if (roleType == RoleType.None) {
            // onStopLmConfirmed ignores its dialog arguments and only dispatches LmStartEvent.
            ActionGate.check(ActionGate.Action.KLive_AddSong, true, ::onStopLmConfirmed)
        } else if (roleType == RoleType.Requester || roleType == RoleType.Participator) {
            // A requester cancels the request; a participator leaves the mic, confirming first.
            if (roleType == RoleType.Requester) viewModel.dispatch(LiveEvent.LmCancelEvent) else lmExit(ServerClock.localUid)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentLiveLmBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The rendering block is handed to launchWhen with STARTED, so state collection is tied to
        // that lifecycle state.
        launchWhen(Lifecycle.State.STARTED) {
            // View states with an unchanged singContent are dropped, so other state changes do not
            // restart the inner flow. transformLatest with emitAll cancels the previous song's
            // LmState flow when a new one arrives, so only the current song's states are drawn.
            ContentFlow(viewModel.viewState.distinctUntilChangedBy { it.singContent }).transformLatest { value ->
                emitAll(value)
            }.collectLatest { s ->

                if (binding.lmList.adapter == null) {
                    // The decoration is added in the same one-time branch as the adapter, so
                    // repeated emissions do not stack spacing.
                    binding.lmList.addItemDecoration(SpaceItemDecoration(dp(10f)))
                    binding.lmList.adapter = MicSeatAdapter(
                        glide, s, ::lmExit) { uid -> uid?.let { common.UserNavigator.openUserPage(requireActivity(), it) } }
                }

                (binding.lmList.adapter as MicSeatAdapter).apply {
                    setLmState(s)
                    setItems(s.users)
                }

                val currentRole = s.role
                // The field is written on every state, so the lmFull lambda given to the request
                // adapter reads the newest state rather than the one captured when the adapter was
                // built.
                lmState = s

                if (currentRole.isInitiator()){
                    binding.text1.visibility = View.GONE
                    binding.button1.visibility = View.GONE
                    binding.text2.visibility = View.VISIBLE
                    // placeholder while nobody has requested the mic
                    binding.empty.visibility = if (s.requestCount == 0) View.VISIBLE else View.GONE
                    // pending request list
                    binding.list.visibility = if (s.requestCount > 0) View.VISIBLE else View.GONE
                    // The request list is only refreshed while visible. When requestCount drops to
                    // 0 the adapter keeps its old rows but stays hidden, and the empty placeholder
                    // shows instead.
                    binding.list.run {
                        if (visibility == View.VISIBLE) {
                            if (this.adapter == null) {
                                this.adapter = LmRequestAdapter(
                                    glide,
                                    lmFull = { lmState?.isFull() == true },
                                    onLmExit = this@LiveRoomFragment::lmExit,
                                    onLmAccept = {
                                        viewModel.dispatch(LiveEvent.LmAccept(it))
                                    })
                            }
                            (this.adapter as LmRequestAdapter).submitItems(s.requestUsers)
                        }
                    }
                }else{
                    // For a non-initiator, the request list and placeholder are hidden, and the
                    // waiting text appears only for a requester.
                    binding.text2.visibility = View.GONE
                    binding.empty.visibility = View.GONE
                    binding.list.visibility = View.GONE
                    binding.text1.visibility = if (currentRole.isRequester()) View.VISIBLE else View.GONE
                    binding.text1.run {
                        if (visibility == View.VISIBLE) {
                            text = getString(R.string.link_microphone_waiting_accept_format, s.song.userName)
                        }
                    }
                    binding.button1.visibility = View.VISIBLE
                    binding.button1.apply {
                        // A Requester sees cancel-request, a Participator sees leave-mic, and any
                        // other role, None included, sees the apply text.
                        setText(
                            when (currentRole) {
                                RoleType.Requester -> R.string.link_microphone_cancel_apply
                                RoleType.Participator -> R.string.live_room_cancel_mic
                                else -> R.string.link_microphone_apply
                            }
                        )
                        // The role tag set here is what onClick and lmExit later read.
                        tag = currentRole
                        setOnClickListener(this@LiveRoomFragment)
                    }
                }

            }
        }
    }

    private fun onStopLmConfirmed(di: DialogInterface, i: Int) {
        viewModel.dispatch(LiveEvent.LmStartEvent)
    }

    /**
     * Lists users waiting for the mic. Each row's button1 accepts the user and button2 sends them
     * through onLmExit, which dispatches LmExit directly because the row's uid is not the local
     * user's.
     */
    class LmRequestAdapter(
        private val glide: RequestManager,
        private val lmFull: () -> Boolean,
        private val onLmExit: (Long) -> Unit,
        private val onLmAccept: (Long) -> Unit,
    ) : RecyclerView.Adapter<SeatViewHolder<ItemLmRequestBinding>>(), ItemEventHost.ItemEventListener {

        private var items = listOf<Track>()

        override fun onBindViewHolder(holder: SeatViewHolder<ItemLmRequestBinding>, position: Int) {
            val item = items[position]
            val binding = holder.binding

            binding.userName.text = item.userName
            item.bindAvatar(glide, binding.userAvatar)
            item.bindAvatarDecor(glide, binding.userLevel)

            // Fullness is only checked at bind time, so rows reflect a change in seats only when
            // they are rebound, as every submitItems call does.
            binding.button1.isEnabled = !lmFull()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeatViewHolder<ItemLmRequestBinding> {
            val binding = ItemLmRequestBinding.inflate(parent.inflater, parent, false)
            // The holder is built with this adapter as its listener, and both buttons route
            // through it, so taps arrive in onChildClick.
            return SeatViewHolder(binding, this).apply {
                binding.button1.setOnClickListener(this)
                binding.button2.setOnClickListener(this)
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        fun submitItems(items: List<Track>) {
            this.items = items
            // Rebinding every row also re-runs lmFull, so accept buttons follow the latest
            // fullness after each request-list update.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onChildLongClick(view: View, position: Int) {
        }

        /**
         * The position indexes the current items list, which submitItems replaces wholesale.
         */
        override fun onChildClick(view: View, position: Int) {
            val item = items[position]
            when (view.id) {
                android.R.id.button1 -> onLmAccept(item.uid)
                android.R.id.button2 -> onLmExit(item.uid)
            }
        }
    }

    /**
     * Turns the view-state flow into a flow of per-song LmState flows, one inner flow for each
     * accepted state.
     */
    private class ContentFlow(private val source: Flow<LiveViewState>) : Flow<Flow<LmState>> {
        override suspend fun collect(collector: FlowCollector<Flow<LmState>>) {
            source.collect(ContentCollector(collector))
        }
    }

    /**
     * Only SongContent with non-null lmStates is forwarded. Any other content emits nothing, so
     * the panel keeps showing the last state it drew.
     */
    private class ContentCollector(private val collector: FlowCollector<Flow<LmState>>) : FlowCollector<LiveViewState> {
        override suspend fun emit(value: LiveViewState) {
            (value.singContent as? LiveSingContent.SongContent)?.lmStates?.also { collector.emit(it) }
        }
    }
}
