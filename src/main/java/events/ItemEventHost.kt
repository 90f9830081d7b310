/*
 * Renames the recycler row listener in this package and adds a sealed page event with one case.
 */
package events

/** A row's click listener, as the mic-link lists name it. */
interface ItemEventHost {
    interface ItemEventListener : recycler.ItemEventHost.ItemEventListener
}

/** What the AI challenge's page does: its mic-link list was tapped. */
sealed interface PageEvent {
    object LmClick : PageEvent
}
