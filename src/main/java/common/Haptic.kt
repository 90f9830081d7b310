/*
 * Plays one-shot pulses of the constructor's milliseconds at default strength on the system
 * vibrator, and release cancels a pulse still running. Where no vibrator service is returned, the
 * safe cast leaves the field null and both calls do nothing.
 */
package common

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.app.hero.ui.context.HeroApplication

/** Short ticks on the vibrator, each lasting the given milliseconds. */
class Haptic(private val millis: Long) {
    private val vibrator: Vibrator? =
        HeroApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    fun tick() {
        vibrator?.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun release() {
        vibrator?.cancel()
    }
}
