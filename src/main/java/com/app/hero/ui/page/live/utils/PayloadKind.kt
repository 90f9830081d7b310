/*
 * Sealed marker with two singleton cases; LiveItem also implements it.
 */
package com.app.hero.ui.page.live.utils

sealed interface PayloadKind {
    object Empty : PayloadKind
    object Unknown : PayloadKind
}
