package util

/** Reads a user id written as text; anything else is 0. */
object IdUtils {
    fun parseId(id: String): Long = id.toLongOrNull() ?: 0L
}

/** The dp length in pixels on this device. */
fun dpToPx(dp: Float): Int = (dp * android.content.res.Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun dpToPx(context: android.content.Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
