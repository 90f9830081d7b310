package settings

import prefs.SpStore

/** Whether the user keeps a copy of each song's lyric file. */
object ShareSettings {
    fun isEnabled(): Boolean = SpStore.get("share_lyric", false)
}
