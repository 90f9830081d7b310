/*
 * Kotlin shortcuts to ActivityStack's singleton and its top activity, which is null when none is
 * open.
 */
package com.app.hero.ui.context

/** The activities the app has open, as the managers reach them. */
object ContextHolder {
    fun getInstance(): ActivityStack = ActivityStack.getInstance()
}

fun ActivityStack.getCurrentActivity() = topActivity
