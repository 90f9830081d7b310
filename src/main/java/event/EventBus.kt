/*
 * A process-wide bus of named events: every registered handler receives every post, and logEvent
 * first sends an analytics event and then posts it with the same parameters.
 */
package event

import analytics.Analytics
import analytics.EventBuilder
import java.util.concurrent.CopyOnWriteArrayList

/** The app's named events: each post goes to every handler registered. */
class EventBus {
    /**
     * Copy-on-write, so a post walks a snapshot and a handler added during it waits for the next
     * post.
     */
    private val handlers = CopyOnWriteArrayList<(String, Any?) -> Unit>()

    fun register(handler: (String, Any?) -> Unit) {
        handlers.add(handler)
    }

    fun post(name: String, payload: Any?) {
        handlers.forEach { it(name, payload) }
    }

    /** Logs the event with its parameters to analytics and posts it under its name. */
    fun logEvent(event: Analytics.Event, build: EventBuilder.() -> Unit = {}) {
        val params = EventBuilder().apply(build).params
        Analytics.logEvent(event) { params.forEach { (key, value) -> param(key, value) } }
        // Handlers get the params map under the event's name.
        post(event.name, params)
    }

    companion object {
        private val default = EventBus()

        @JvmStatic
        fun getDefault() = default
    }
}
