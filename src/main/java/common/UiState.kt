/*
 * Gathers small shared UI pieces: a three-value state, an alias for the spacing decoration and a
 * Glide request-manager helper.
 */
package common

import extensions.lazyGlide

/** A screen part's state: not set yet, on or off. */
enum class UiState { Idle, Enabled, Disabled }

/** Even spacing between a list's items. */
typealias SpacingItemDecoration = extensions.SpaceItemDecoration

fun androidx.fragment.app.Fragment.lazyRequestManager(fragment: androidx.fragment.app.Fragment) =
    fragment.lazyGlide()
