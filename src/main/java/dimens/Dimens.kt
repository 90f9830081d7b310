/*
 * Turns dp lengths into pixels through util.dpToPx.
 */
package dimens

/** The dp length in pixels on this device. */
fun dp(value: Float): Int = util.dpToPx(value)

/**
 * requireContext throws when the fragment isn't attached.
 */
fun dpToPx(fragment: androidx.fragment.app.Fragment, dp: Float): Int = util.dpToPx(fragment.requireContext(), dp)
