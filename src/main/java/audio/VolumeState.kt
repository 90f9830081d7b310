/*
 * Loads and stores three volumes as one Values snapshot; editing a Values changes nothing until
 * save writes it back.
 */
package audio

import android.content.Context
import com.app.hero.ui.context.HeroApplication

/** The room's volumes (listener, mic and system), kept in the "volume" preferences; 1 is full. */
class VolumeState {
    class Values(var volume: Float, var micVolume: Float, var systemVolume: Float)

    /**
     * Needs HeroApplication.onCreate to have run, since getInstance is null before that.
     */
    private val prefs get() = HeroApplication.getInstance().getSharedPreferences("volume", Context.MODE_PRIVATE)

    fun getValues() = Values(prefs.getFloat("volume", 1f), prefs.getFloat("mic", 1f), prefs.getFloat("system", 1f))

    fun save(values: Values) {
        prefs.edit().putFloat("volume", values.volume).putFloat("mic", values.micVolume)
            .putFloat("system", values.systemVolume).apply()
    }
}
