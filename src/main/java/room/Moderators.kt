package room

import com.app.hero.ui.page.live.utils.LiveSessionFacade

/** The room's moderators: its owner and managers. */
object Moderators {
    fun isModerator(uid: Long?): Boolean = uid != null && LiveSessionFacade.getLiveUser(uid.toString()).isOwnerOrManager
}
