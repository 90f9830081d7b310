package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Stand-in for the SVGA player's animated image view (the library isn't served here): a plain image
 * view that shows the still image it is given and plays no animation.
 */
open class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
