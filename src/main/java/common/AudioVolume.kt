/*
 * Maps the music stream volume to a fraction from 0 to 1 and back, and keeps a count of downloads
 * in progress in AppCleanup.
 */
package common

import android.content.Context
import android.media.AudioManager
import com.app.hero.ui.context.HeroApplication

/** The device's media volume, from 0 to 1, and the app's version. */
object AudioVolume {
    /**
     * A getter, so the audio service is fetched again on every use.
     */
    private val audio: AudioManager
        get() = HeroApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * The max is at least 1, so a zero max cannot divide by zero; 7 of 15 reads as about 0.47.
     */
    fun getSystemVolume(): Float =
        audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)

    fun setSystemVolume(volume: Float) {
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Truncates, then clamps: 0.5 of 15 gives 7, and values above 1 or below 0 end at 15 or 0.
        // Flag 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (volume * max).toInt().coerceIn(0, max), 0)
    }

    fun getAppVersion(): String = AppUtils.getVersionName()
}

/** Counts the downloads in progress, for the screen's loading indicator. */
object AppCleanup {
    /**
     * Readable anywhere, changed only through start and finish.
     */
    var running = 0
        private set

    fun start(activity: android.app.Activity?, message: String?) {
        running++
    }

    fun finish() {
        // Never goes below 0, so an extra finish leaves it at 0.
        if (running > 0) running--
    }
}
