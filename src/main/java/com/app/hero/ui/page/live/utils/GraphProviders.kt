/*
 * Static factories, callable from Java through @JvmStatic, that build a new sound player, user
 * repository or challenge manager on every call, and give the NetworkOptimizer class name.
 */
package com.app.hero.ui.page.live.utils

/** The room's sound player, as the decoration view model and the room's context are handed it. */
class LiveRoomInfoSoundPlayer : SoundPlayer()

object LiveRoomInfoSoundPlayerProvider {
    @JvmStatic
    fun create() = LiveRoomInfoSoundPlayer()
}

object RoomUserInfoRepoProvider {
    @JvmStatic
    fun create() = RoomUserInfoRepo()
}

object UtilsDependencyProvider {
    @JvmStatic
    fun create() = AiChallengeManager()
}

object LiveEventNameProvider {
    /**
     * The name is a hard-coded string, so moving or renaming NetworkOptimizer leaves it stale.
     */
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.utils.NetworkOptimizer"
}
