/*
 * Helpers for system-bar insets in pixels and for a request manager that Glide makes lazily.
 */
package r6

import android.app.Activity
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

fun WindowInsetsCompat.topInset(): Int = getInsets(WindowInsetsCompat.Type.systemBars()).top

fun WindowInsetsCompat.bottomInset(): Int = getInsets(WindowInsetsCompat.Type.systemBars()).bottom

/**
 * Glide.with runs on first access, not when the lazy value is created.
 */
fun Activity.lazyGlide(): Lazy<RequestManager> = lazy { Glide.with(this) }
