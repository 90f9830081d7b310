package extensions

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.app.hero.model.Track
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

val ViewGroup.inflater: LayoutInflater get() = LayoutInflater.from(context)

/** The member's avatar, round. */
fun Track.bindAvatar(glide: RequestManager, view: ImageView) {
    glide.load(userAvatar).circleCrop().into(view)
}

/** The member's level icon, from the room's level config. */
fun Track.bindLevel(glide: RequestManager, view: ImageView) {
    glide.load(OkeLiveSdk.instance?.getLevelInfo(level)?.icon?.ifEmpty { null }).into(view)
}

val WindowInsetsCompat.navigationBarsBottom: Int get() = getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

fun Fragment.requestManager(): Lazy<RequestManager> = lazy { Glide.with(this) }
