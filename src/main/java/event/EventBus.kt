package event

import java.util.concurrent.CopyOnWriteArrayList

/** The app's named events: each post goes to every handler registered. */
class EventBus {
    private val handlers = CopyOnWriteArrayList<(String, Any?) -> Unit>()

    fun register(handler: (String, Any?) -> Unit) {
        handlers.add(handler)
    }

    fun post(name: String, payload: Any?) {
        handlers.forEach { it(name, payload) }
    }

    companion object {
        private val default = EventBus()

        @JvmStatic
        fun getDefault() = default
    }
}
