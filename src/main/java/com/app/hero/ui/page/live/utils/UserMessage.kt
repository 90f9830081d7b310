/*
 * Data class pairing a user id with a nullable message string.
 */
package com.app.hero.ui.page.live.utils

data class UserMessage(val userId:Long,val message:String?): LiveEventListener
