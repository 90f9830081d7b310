/*
 * Data class holding one user id, declared as a LiveEventListener.
 */
package com.app.hero.ui.page.live.utils

data class UserEnter(val userId:Long): LiveEventListener
