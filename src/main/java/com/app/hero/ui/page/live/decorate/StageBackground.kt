/*
 * An image view that shows a stage background loaded by Glide from its url.
 */
package com.app.hero.ui.page.live.decorate

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.app.hero.ui.page.live.RoomStageBackground
import com.bumptech.glide.Glide

/** The stage's background image; none clears it. */
class StageBackground @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun bindStage(stage: RoomStageBackground?, onBound: () -> Unit) {
        if (stage == null) setImageDrawable(null) else Glide.with(this).load(stage.url).into(this)
        // onBound runs as soon as the load is started, not when the image arrives, since Glide
        // loads asynchronously.
        onBound()
    }
}
