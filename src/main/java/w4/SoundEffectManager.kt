/*
 * Two process-wide singletons for the room's audio, each built lazily on its first getInstance
 * call. SoundEffectManager plays a sound fetched by url and version through SoundPlayer, launching
 * each playback on a main-thread coroutine scope. SystemAudioManager requests and abandons media
 * audio focus with one shared request object.
 */
package w4

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import com.app.hero.model.VersionedResource
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.page.live.utils.SoundPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/** Plays the room's entry sound, fetched by its url and version. */
class SoundEffectManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val player = SoundPlayer().also { it.setupLoadListener(scope) }

    fun play(url: String?, version: Int) {
        // A null or empty url plays nothing and launches no coroutine.
        if (url.isNullOrEmpty()) return
        scope.launch { player.playResource(VersionedResource(url, version, url)) }
    }

    fun release() {
        // Only the children are cancelled, so the scope stays active and play still works after
        // release. The SupervisorJob keeps one failed playback from cancelling the others.
        scope.coroutineContext.cancelChildren()
        player.releaseAll()
    }

    companion object {
        private val effects by lazy { SoundEffectManager() }

        @JvmStatic
        fun getInstance() = effects
    }
}

/** Holds the audio focus for the room's sounds while the room plays them. */
class SystemAudioManager {
    /**
     * Looked up again on each access rather than stored.
     */
    private val audioManager get() = HeroApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()).build()

    /**
     * Returns the AudioManager result code, such as AUDIOFOCUS_REQUEST_GRANTED.
     */
    fun start() = audioManager.requestAudioFocus(request)

    /**
     * Abandoning must pass the same request that start used, which the shared field ensures.
     */
    fun release() = audioManager.abandonAudioFocusRequest(request)

    companion object {
        private val audio by lazy { SystemAudioManager() }

        @JvmStatic
        fun getInstance() = audio
    }
}
