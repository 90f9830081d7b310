/*
 * Data class holding a single user id, declared as a LiveEventListener.
 */
package com.app.hero.ui.page.live.utils

data class UserExit(val userId:Long): LiveEventListener
