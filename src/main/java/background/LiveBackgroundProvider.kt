/*
 * Wraps the Resources it is given; the factory's create is static for Java callers and makes a new
 * provider on each call.
 */
package background

import android.content.res.Resources

/** The room backgrounds, as the bottom sheet's view model is handed them. */
class LiveBackgroundProvider(private val resources: Resources)

object LiveBackgroundProviderFactory {
    @JvmStatic
    fun create(resources: Resources) = LiveBackgroundProvider(resources)
}
