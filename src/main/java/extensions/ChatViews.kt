/*
 * Binds a Track's role label and avatar, and defines tappable chat spans. The avatar is
 * round-cropped; without autoPlay it is decoded as a bitmap, so an animated source shows one still
 * frame. A ChatSpan tap goes to its listener's onCommandClick, and with no listener a tap does
 * nothing.
 */
package extensions

import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.app.hero.model.Track
import com.app.hero.ui.page.live.utils.LiveSessionFacade
import com.app.hero.ui.page.live.utils.UserRole
import com.bumptech.glide.RequestManager

/** The member's role in the room, named on the view when they are its owner or a manager. */
fun Track.bindRole(view: TextView): UserRole = LiveSessionFacade.getLiveUser(userId).also { role ->
    view.isVisible = role.isOwnerOrManager
    // The text is set even when the view is hidden, and the role is then returned.
    view.setText(role.title)
}

/** The avatar from the source (a url or a drawable), round; animated ones are shown still unless autoPlay. */
fun Track.bindAvatar(glide: RequestManager, view: ImageView, source: Any?, autoPlay: Boolean) {
    (if (autoPlay) glide.load(source) else glide.asBitmap().load(source)).circleCrop().into(view)
}

/** A tappable part of a chat line: a user it names, "id|name" as cmd. */
open class ChatSpan(val id: String, val cmd: String, private val listener: SpanClickListener?, private val extra: Any?) : ClickableSpan() {
    interface SpanClickListener {
        fun onSpanClick(view: View, cmd: String, extra: Any?)
        fun onCommandClick(view: View, cmd: String, extra: Any?)
    }

    override fun onClick(widget: View) {
        listener?.onCommandClick(widget, cmd, extra)
    }
}

/** A chat command: the code goes to the listener as the span's cmd. */
class CommandSpan(cmd: String, private val listener: ChatSpan.SpanClickListener?, private val extra: Any?) :
    ChatSpan(cmd, cmd, listener, extra) {
    /**
     * Unlike ChatSpan, taps here go to onSpanClick, and the code serves as both id and cmd.
     */
    override fun onClick(widget: View) {
        listener?.onSpanClick(widget, cmd, extra)
    }
}
