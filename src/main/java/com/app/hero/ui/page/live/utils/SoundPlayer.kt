/*
 * Plays sound resources through one shared SoundPool, loading each versioned resource once and
 * caching its sample id by URL. playResource resolves the resource to a local file, starts a pool
 * load, then suspends until the listener from setupLoadListener emits that sample id on a shared
 * flow, or two seconds pass. setupLoadListener must run before playing; without it no event
 * arrives, so each load times out and is unloaded. Volume comes from the wrapped volume
 * controller, chosen by bubble type.
 */
package com.app.hero.ui.page.live.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.app.hero.model.ResourceKind
import com.app.hero.model.ResourceMarker
import com.app.hero.model.VersionedResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import loader.LoaderBase

open class SoundPlayer : LoaderBase(), VolumeControl {

    companion object {
        /**
         * With playOnLoad, each sample that loads successfully starts playing at once.
         */
        fun create(maxStreams: Int = 1, playOnLoad: Boolean = false) =
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                SoundPool.Builder()
                    .setMaxStreams(maxStreams)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build()
                    )
                    .build()
            } else {
                SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)
            }.also { pool ->
                if (playOnLoad) {
                    pool.setOnLoadCompleteListener(::playWhenLoaded)
                }
            }

        private fun playWhenLoaded(pool: SoundPool, soundId: Int, status: Int) {
            // SoundPool reports status 0 for a successful load.
            if (status == 0) {
                pool.play(soundId)
            }
        }

        fun SoundPool.play(soundId: Int, volume: Float = 1f): Int {
            // Same volume on both channels, priority 0, no loop, normal rate.
            return play(soundId, volume, volume, 0, 0, 1f)
        }
    }

    private val volumeController = VolumeController()

    /**
     * Up to five streams at once, without the play-on-load listener.
     */
    private val soundPool by lazy { create(5) }

    private val soundIds by lazy { mutableMapOf<String, Int>() }

    /**
     * No replay: only collectors already waiting see an emitted sample id.
     */
    private val streamEvents by lazy { MutableSharedFlow<Int>() }

    private suspend fun loadSound(resource: ResourceMarker): Int? {
        if (resource !is VersionedResource) return null

        // A cached URL skips the reload and the wait.
        soundIds[resource.url]?.let { return it }

        val filepath = resolveUrl(resource, ResourceKind.SOUND) ?: return null
        val soundId = soundPool.load(filepath, 1)
        // SoundPool.load returns 0 when the load cannot start.
        if (soundId == 0) return null

        // Waits up to two seconds for the load-complete event of this sample.
        val loadEvent = withTimeoutOrNull(2000L) {
            streamEvents.first { it == soundId }
        }
        if (loadEvent == null) {
            // A sample that loads after the timeout is dropped rather than left uncached in the
            // pool.
            soundPool.unload(soundId)
        } else {
            soundIds[resource.url] = loadEvent
        }

        return loadEvent
    }

    private suspend fun resolveVolume(resource: ResourceMarker): Float {
        return when (resource) {
            is TypedItem -> {
                when (resource.type) {
                    // Gift bubbles use the system volume and lucky bubbles the mic volume; all
                    // other resources play at 1f.
                    BubbleType.Gift -> getSystemVolume()
                    BubbleType.LuckyBubble -> getMicVolume()
                }
            }
            else -> 1f
        }
    }

    suspend fun playResource(resource: ResourceMarker?) {
        val soundId = loadSound(resource ?: return) ?: return
        val volume = resolveVolume(resource)
        soundPool.play(soundId, volume)
    }

    fun releaseAll() {
        soundIds.values.forEach { soundPool.unload(it) }
    }

    fun setupLoadListener(loaderScope: CoroutineScope) {
        soundPool.setOnLoadCompleteListener { pool, sampleId, status ->
            if (status == 0) {
                // emit suspends, so it runs in the given scope, not in the callback.
                loaderScope.launch {
                    streamEvents.emit(sampleId)
                }
            }
        }
    }

    override var volume2: Float
        get() = volumeController.volume2
        set(value) {
            volumeController.volume2 = value
        }

    override suspend fun getMicVolume(): Float = volumeController.getMicVolume()

    override suspend fun setSystemVolume(volume: Float) = volumeController.setSystemVolume(volume)

    suspend fun saveVolumes() = volumeController.save()

    override suspend fun getSystemVolume(): Float = volumeController.getSystemVolume()


    override suspend fun setMicVolume(volume: Float) = volumeController.setMicVolume(volume)

}
