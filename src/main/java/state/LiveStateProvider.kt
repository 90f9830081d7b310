package state

import android.content.Context

/** The room's state store, as the room's context is handed it. */
class LiveStateProvider(private val context: Context)
