/*
 * Builds the host music screen from the activity-scoped view model: a list of playlist names that
 * plays the tapped song, pause, stop and volume controls, and a label naming what is playing. The
 * label follows the view model's state only while the view is started.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import com.app.hero.ui.R
import com.app.hero.ui.page.live.compere.hostMusic.HostMusicHiltFragment
import com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel
import databinding.FragmentHostMusicBinding
import lifecycleext.launchWhen

/** The host's background music: the device's songs to play under the room, and the player's controls. */
class HostMusicFragment : HostMusicHiltFragment() {
    private val viewModel: HostMusicViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentHostMusicBinding.inflate(inflater, container, false)
        // The playlist is read once here, so a row's position is also its index in
        // viewModel.playlist.
        binding.list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, viewModel.playlist.map { it.name })
        binding.list.setOnItemClickListener { _, _, position, _ -> viewModel.play(viewModel.playlist[position].id) }
        binding.pause.setOnClickListener { viewModel.pause() }
        binding.stop.setOnClickListener { viewModel.stop() }
        binding.volume.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            // Progress becomes a fraction: 50 gives volume 0.5.
            override fun onProgressChanged(bar: android.widget.SeekBar, progress: Int, fromUser: Boolean) = viewModel.setVolume(progress / 100f)
            override fun onStartTrackingTouch(bar: android.widget.SeekBar) {}
            override fun onStopTrackingTouch(bar: android.widget.SeekBar) {}
        })
        viewLifecycleOwner.launchWhen(Lifecycle.State.STARTED) {
            // A name shows only for the playlist entry matching state.bgmId while isPlaying is
            // true; a paused song, or an id not in the list, shows the stopped text.
            viewModel.state.collect { state ->
                binding.playing.text = viewModel.playlist.firstOrNull { it.id == state.bgmId }?.takeIf { state.isPlaying }?.name
                    ?: getString(R.string.host_music_stopped)
            }
        }
        return binding.root
    }
}
