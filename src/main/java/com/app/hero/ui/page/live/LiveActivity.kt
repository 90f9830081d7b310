package com.app.hero.ui.page.live

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import app.live.fragment.LiveRoomFragment
import app.live.fragment.bindLiveScreen
import app.live.fragment2.LiveSingFragment
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveManagerMediator
import common.UserNavigator
import databinding.ActivityLiveBinding
import kotlinx.coroutines.launch
import lifecycleext.launchWhen
import p5.UserInfo

/** The live room screen: the room of the id in its intent ("live#room_id"), its stage and its mic-link panel. */
open class LiveActivity : LiveActivityBase<ActivityLiveBinding>() {
    private val viewModel: LiveViewModel by viewModels()
    private val legacyViewModel: LegacyViewModel by viewModels()

    /** The screen is going, and its room with it. */
    var isReleased = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLiveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        lifecycle.addObserver(viewModel)
        legacyViewModel.register()
        collectAlerts(viewModel)
        collectAlerts(legacyViewModel)
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(R.id.stage, LiveSingFragment())
                replace(R.id.lm_panel, LiveRoomFragment())
            }
        }
        bindLiveScreen(viewModel)
        LiveManagerMediator.launch(this)
        launchWhen(Lifecycle.State.STARTED) {
            launch { viewModel.roomInfoFlow().collect { binding.roomName.text = it.getRoomName() } }
            viewModel.uiState.value.userCount.collect { binding.onlineCount.text = getString(R.string.online_count_format, it) }
        }
    }

    override fun onDestroy() {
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
            UserNavigator.openUserPage(activity, userInfo?.userId ?: userName ?: return)
        }
    }
}

/** The screen draws behind the system bars; the root gets the bars' insets. */
fun Activity.enableEdgeToEdge(root: View) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    ViewCompat.requestApplyInsets(root)
}
