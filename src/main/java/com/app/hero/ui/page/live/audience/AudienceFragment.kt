/*
 * Fragment that shows the vehicle list from the audience view state and acts as the adapter's
 * listener. While the fragment is started, the adapter gets the latest paging stream of
 * vehicleList, and after each finished refresh an empty view shows if no rows loaded. Row taps
 * open a user profile, vehicle taps are treated as name taps, and incomplete rows go to the view
 * model as UserIdAction.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.paging.LoadState
import com.app.hero.model.Track
import databinding.FragmentAudienceBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import lifecycle.launchRepeatOn
import util.dpToPx

class AudienceFragment : AudienceBaseFragment(), AudienceAdapter.VehicleListener {

    /**
     * Lazy, so it is built on first use in onCreateView and then kept on the fragment, which means
     * the same adapter is reused when the view is recreated.
     */
    private val adapter by lazy { AudienceAdapter(glide, this) }
    /**
     * Reassigned in each onCreateView; reading it before that throws.
     */
    private lateinit var binding: FragmentAudienceBinding

    override fun applyNavigationInsets(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat) {
        // Bottom padding keeps the last rows clear of the navigation bar.
        binding.list.updatePadding(bottom = navigationBarsBottom)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentAudienceBinding.inflate(inflater, container, false)

        val pad = dpToPx(5f)
        binding.root.updatePadding(left = pad, right = pad, bottom = pad)

        binding.list.adapter = adapter

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only a different vehicleList flow restarts collection; flatMapLatest and collectLatest
        // drop the previous flow and any submitData still pending.
        launchRepeatOn(Lifecycle.State.STARTED) {
            audienceViewModel.viewState
                .distinctUntilChangedBy { it.vehicleList }
                .flatMapLatest { it.vehicleList }
                .collectLatest {
                    adapter.submitData(it)
                }
        }

        // Filtering on distinct refresh states means append or prepend loads never toggle the
        // empty view; for example, a refresh that ends with 0 items makes it visible.
        launchRepeatOn(Lifecycle.State.STARTED) {
            adapter.loadStateFlow
                .distinctUntilChangedBy { it.refresh }
                .filter { it.refresh is LoadState.NotLoading }
                .collect {
                    binding.empty.visibility = when {
                        adapter.itemCount == 0 -> View.VISIBLE
                        else -> View.GONE
                    }
                }
        }
    }

    /**
     * A vehicle tap is handled the same way as a tap on the user name.
     */
    override fun onVehicleClicked(user: Track) {
        onUserNameClick(user)
    }

    /**
     * Called by the adapter for incomplete rows, passing their uid to the view model.
     */
    override fun onUserEntered(id: Long) {
        audienceViewModel.dispatch(AudienceAction.UserIdAction(id))
    }

    override fun onUserClicked(user: Track) {
        showUserProfile(user)
    }
}
