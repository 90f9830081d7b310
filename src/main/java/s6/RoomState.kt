package s6

import com.app.hero.ui.page.live.LiveInfo

/** The room as its screens see it: its info and whether the user sings now. */
data class RoomState(
    val info: LiveInfo = LiveInfo(),
    val isSinging: Boolean = false,
    val showSongUsers: Boolean = false,
    val autoStart: Boolean = true,
    val singConfig: model.ImageInfo? = null,
    val animSwitch: AnimSwitch = AnimSwitch(),
)

/** Which effects show: the small (gift) and the big one, 1 for shown. */
data class AnimSwitch(val smallEffectId: Int = 1, val bigEffectId: Int = 1)
