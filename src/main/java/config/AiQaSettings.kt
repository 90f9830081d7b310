/*
 * Exposes a fixed id and the app's version name, each also through a function.
 */
package config

import common.AppUtils

/** The app as its room messages and its room user name it: its platform (1, Android) and version. */
object AiQaSettings {
    const val id: Int = 1

    val name: String get() = AppUtils.getVersionName()

    fun currentLevel(): Int = id

    fun currentLevelName(): String = name
}
