package util

/** Reads a user id written as text; anything else is 0. */
object IdUtils {
    fun parseId(id: String): Long = id.toLongOrNull() ?: 0L
}

/** The dp length in pixels on this device. */
fun dpToPx(dp: Float): Int = dpToPx(android.content.res.Resources.getSystem(), dp)

fun dpToPx(context: android.content.Context, dp: Float): Int = dpToPx(context.resources, dp)

private fun dpToPx(resources: android.content.res.Resources, dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
