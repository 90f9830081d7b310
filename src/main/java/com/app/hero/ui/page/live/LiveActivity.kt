/*
 * Sets up the room screen: inflates its layout, places the stage, mic-link, audience list and
 * audience fragments on first creation, and wires the chat list and the drawer. LiveViewModel
 * drives it. Room gate events arrive as RoomEvent and are answered with LiveIntent calls such as
 * agreeing, password verified or entering. One-time effects ask for the input box, and its state
 * flows feed the toasts, room name, chat and online count. The chat adapter calls back into this
 * activity to open member pages or a private chat.
 */
package com.app.hero.ui.page.live

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.content.Intent
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.live.fragment.LiveRoomFragment
import app.live.fragment.bindLiveScreen
import app.live.fragment2.LiveSingFragment
import com.app.hero.model.TextInfo
import com.app.hero.model.Track
import com.app.hero.model.UserProfile
import com.app.hero.model.describePayable
import com.app.hero.ui.R
import com.app.hero.ui.page.live.audience.AudienceAction
import com.app.hero.ui.page.live.audience.AudienceFragment
import com.app.hero.ui.page.live.audience.AudienceListFragment
import com.app.hero.ui.page.live.audience.AudienceViewModel
import com.app.hero.ui.page.live.audience.ChatMessageAdapter
import com.app.hero.ui.page.live.audience.ChatStyle
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel
import com.app.hero.ui.page.live.audience.LivePrivateChatActivity
import com.app.hero.ui.page.live.audience.LiveRoomState
import com.app.hero.ui.page.live.utils.RoomEvent
import billing.PayState
import com.bumptech.glide.Glide
import common.show
import dialogs.showDialog
import common.UiState
import com.app.hero.ui.page.live.utils.LiveManagerMediator
import common.UserNavigator
import databinding.ActivityLiveBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import lifecycleext.launchWhen
import p5.UserInfo

/**
 * The live room screen: the room of the id in its intent ("live#room_id"), its stage, its public
 * chat and its mic-link panel; the drawer holds the song ranking with the audience, and the
 * vehicles.
 */
open class LiveActivity : LiveActivityBase<ActivityLiveBinding>(), ChatMessageAdapter.ChatMessageListener {
    /**
     * Each is created lazily on first use, kept across configuration changes and scoped to this
     * activity.
     */
    private val viewModel: LiveViewModel by viewModels()
    private val legacyViewModel: LegacyViewModel by viewModels()
    private val audienceViewModel: AudienceViewModel by viewModels()
    private val drawerViewModel: LiveDrawerViewModel by viewModels()

    /** The screen is going, and its room with it. */
    var isReleased = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before any later step touches binding.
        binding = ActivityLiveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // LiveViewModel receives this screen's lifecycle events from here on.
        lifecycle.addObserver(viewModel)
        legacyViewModel.register()
        collectAlerts(viewModel)
        collectAlerts(legacyViewModel)
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and replacing them again would discard the restored ones.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(R.id.stage, LiveSingFragment())
                replace(R.id.lm_panel, LiveRoomFragment())
                replace(R.id.audience_list, AudienceListFragment())
                replace(R.id.audience, AudienceFragment())
            }
        }
        bindDrawer()
        // The adapter reports taps and member entries back to this activity through the
        // ChatMessageListener methods below.
        val chat = ChatMessageAdapter(Glide.with(this), ChatStyle.STYLE_LIVE, this)
        binding.chatList.adapter = chat
        bindLiveScreen(viewModel)
        LiveManagerMediator.launch(this)
        // A screen made again (its reconnect) enters its room again.
        if (savedInstanceState != null) viewModel.handleIntent(LiveIntent.Reconnect)
        // Collected from creation until destruction, without the STARTED condition used for the
        // flows below.
        lifecycleScope.launch { viewModel.eventsFlow().collect(::showRoomEvent) }
        launchWhen(Lifecycle.State.STARTED) {
            launch { viewModel.effects.collect { if (it is LiveEffect.ShowInput) showInput(it.text) } }
            launch {
                // The toast flow is taken once from the current state; each non-null toast is
                // shown, then NextToast asks for the following one.
                viewModel.stateFlow().value.toast.filterNotNull().collect {
                    it.text.show()
                    viewModel.handleIntent(LiveIntent.NextToast)
                }
            }
            launch { viewModel.roomInfoFlow().collect { binding.roomName.text = it.getRoomName() } }
            // collectLatest cancels work on an older list when a newer one arrives.
            launch { viewModel.uiState.value.publicChatMsg.collectLatest { chat.submit(it) } }
            // As the last step of the block it is collected directly, without a launch of its own.
            viewModel.uiState.value.userCount.collect { binding.onlineCount.text = getString(R.string.online_count_format, it) }
        }
    }

    /** The room's gates before entering: its rules, its password, its price; an error closes the screen. */
    private fun showRoomEvent(event: RoomEvent) {
        // Every gate dialog is non-cancelable, so the user must confirm or leave, and leaving
        // calls finish. Other event types are ignored here.
        when (event) {
            is RoomEvent.Policy -> showDialog(messageRes = R.string.live_policy, positiveRes = R.string.live_policy_agree, negativeRes = R.string.leave_room,
                cancelable = false, onConfirm = { viewModel.handleIntent(LiveIntent.AgreePolicy) }, onClose = ::finish)
            is RoomEvent.PasswordSet -> askPassword(event.pwd)
            is RoomEvent.PayableEvent -> showDialog(getString(R.string.live_room_price, event.payable.describePayable(resources)),
                positiveRes = R.string.live_room_pay, negativeRes = R.string.leave_room, cancelable = false, onConfirm = ::payForRoom, onClose = ::finish)
            is RoomEvent.ErrorEvent -> showDialog(event.throwable.message, positiveRes = R.string.dia_ok_str, cancelable = false, onClose = ::finish)
            else -> {}
        }
    }

    /** Asks for the room's password until the one given matches, or the user leaves. */
    private fun askPassword(password: String) {
        val input = EditText(this)
        // A wrong entry shows a message and opens a fresh dialog with a new input, so the loop
        // ends only on a match or on leaving.
        showDialog(messageRes = R.string.live_password, positiveRes = R.string.dia_ok_str, negativeRes = R.string.leave_room, cancelable = false, view = input,
            onConfirm = {
                if (input.text.toString() == password) viewModel.handleIntent(LiveIntent.PasswordVerified) else {
                    getString(R.string.live_password_wrong).show()
                    askPassword(password)
                }
            }, onClose = ::finish)
    }

    /** Paying goes through the pay state: unpaid, the room isn't entered and the screen closes. */
    private fun payForRoom() {
        // The return hands back handleIntent's result and skips the message and finish below.
        if (PayState.isPaid()) return viewModel.handleIntent(LiveIntent.EnterRoom)
        getString(R.string.pay_state_unpaid).show()
        finish()
    }

    /** The challenge page's input box: what is entered goes to the page as the answer. */
    private fun showInput(text: String) {
        // The box opens holding the effect's text; closing it sends HideInput.
        val input = EditText(this).apply { setText(text) }
        showDialog(view = input, positiveRes = R.string.dia_ok_str, negativeRes = R.string.dia_cancel_str,
            onConfirm = { viewModel.handleIntent(LiveIntent.SendMessage(input.text.toString())) },
            onClose = { viewModel.handleIntent(LiveIntent.HideInput) })
    }

    /** The member count opens the drawer; while it is open, back closes it instead of asking to leave. */
    private fun bindDrawer() {
        // The back callback starts disabled and is tied to this activity's lifecycle, so back
        // keeps its normal handling until the drawer opens.
        val closeDrawer = onBackPressedDispatcher.addCallback(this, false) { binding.drawer.closeDrawers() }
        binding.onlineCount.setOnClickListener { binding.drawer.openDrawer(GravityCompat.END) }
        binding.drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                // Reads the drawer's actual open state, since newState reports dragging or
                // settling rather than open or closed.
                val open = binding.drawer.isDrawerOpen(GravityCompat.END)
                closeDrawer.isEnabled = open
                // The drawer view model gets Disabled while the drawer is open and Enabled once it
                // is closed.
                drawerViewModel.dispatch(LiveRoomState.LoadedState(if (open) UiState.Disabled else UiState.Enabled))
            }
        })
    }

    override fun onUserEntered(id: Long) = audienceViewModel.dispatch(AudienceAction.UserIdAction(id))

    override fun onUserClicked(user: Track) = UserNavigator.openUserPage(this, user.userId)

    override fun openUserProfile(user: UserProfile?) {
        // A null user opens nothing.
        UserNavigator.openUserPage(this, user?.userId ?: return)
    }

    override fun openUserInfo(userId: String, info: TextInfo?) = UserNavigator.openUserPage(this, userId)

    /** A private line's sender: the private chat with them. */
    override fun showUserCard(user: UserProfile?) {
        // With no user the private chat isn't started.
        startActivity(Intent(this, LivePrivateChatActivity::class.java).putExtra("recUserId", user?.userId ?: return))
    }

    override fun onDestroy() {
        // True only when the screen ends for good; a configuration change leaves it false.
        isReleased = isFinishing
        super.onDestroy()
    }

    companion object {
        /** A member's profile, by their name. */
        @JvmStatic
        fun openProfile(activity: Activity, userName: String) = UserNavigator.openUserPage(activity, userName)

        /** A member's info: their page by id when known, else by name. */
        @JvmStatic
        fun openInfo(activity: Activity, userInfo: UserInfo?, userName: String?) {
            // Opens nothing when both are null.
            UserNavigator.openUserPage(activity, userInfo?.userId ?: userName ?: return)
        }
    }
}

/** The screen draws behind the system bars; the root gets the bars' insets. */
fun Activity.enableEdgeToEdge(root: View) {
    // The window stops fitting content inside the bars, and the root is asked to receive its
    // insets again.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    ViewCompat.requestApplyInsets(root)
}
