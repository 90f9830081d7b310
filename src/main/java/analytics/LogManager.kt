/*
 * Names the event bus LogManager and gives EventBuilder a put alias for param.
 */
package analytics

import event.EventBus

/** The screens' events go to the app's event bus (EventBus.logEvent), which hands them to analytics. */
typealias LogManager = EventBus

fun EventBuilder.put(key: String, value: Any?) = param(key, value)
