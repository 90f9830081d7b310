/*
 * Keeps avatar URLs per key in memory in one shared instance; unknown keys give an empty string
 * and a repeated set replaces the URL.
 */
package avatar

/** The avatars the app knows, by user key. */
class AvatarManager private constructor() {
    private val urls = HashMap<String, String>()

    fun getAvatarUrl(key: String): String = urls[key].orEmpty()

    fun setAvatarUrl(key: String, url: String) {
        urls[key] = url
    }

    companion object {
        private val instance = AvatarManager()

        fun getInstance() = instance
    }
}
