/*
 * Reads two boolean switches from SpStore under fixed keys; each is true when nothing is stored.
 */
package config

import prefs.SpStore

/** The room features that the app's settings switch: the AI challenge's web page mode. */
object ApiUrls {
    fun isEnabled(): Boolean = SpStore.get("key_ktv_room_answer_web_view_mode", true)
}

/** Whether members entering and leaving are passed on to the singer's stage. */
fun isUserEventSyncEnabled(): Boolean = SpStore.get("key_user_event_sync", true)
