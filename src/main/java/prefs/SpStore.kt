/*
 * Reads and writes the user's settings in the private "settings" SharedPreferences, and turns a
 * boolean key into a flow of its values. Writes use apply, so they take effect in memory at once
 * and reach disk later.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.app.hero.ui.context.HeroApplication
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The user's switches, kept in the "settings" preferences. */
object SpStore {
    /**
     * Looked up again on each access, through the application instance.
     */
    private val prefs: SharedPreferences
        get() = HeroApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun get(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun getFloat(key: String, default: Float): Float = prefs.getFloat(key, default)

    fun get(key: String, default: Int): Int = prefs.getInt(key, default)

    fun put(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /** The value now, then each time it is put. */
    fun observe(key: String, default: Boolean): Flow<Boolean> = callbackFlow {
        val store = prefs
        // Changes to other keys are ignored; only the watched key is read again and emitted.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == key) trySend(get(key, default))
        }
        store.registerOnSharedPreferenceChangeListener(listener)
        // The current value is sent after the listener is registered, so a change made between the
        // two is not lost.
        send(get(key, default))
        // When the collector stops, the listener is removed from the same preferences instance it
        // was added to.
        awaitClose { store.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}

/** The user's settings, as the live room's view model names them. */
typealias AppPreferences = SpStore
