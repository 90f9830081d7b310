package events

/** A row's click listener, as the mic-link lists name it. */
interface ItemEventHost {
    interface ItemEventListener : recycler.ItemEventHost.ItemEventListener
}
