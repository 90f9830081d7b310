/*
 * Gives message-building subclasses helpers for tags, string resources and forwarding LiveMessage
 * objects to LiveSessionFacade.sendLiveMsg.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import androidx.annotation.StringRes

abstract class LiveMessageBase(private val resources: Resources) {
    companion object {
        /** The role tags of the users, as the sender builds them. */
        fun buildTags(sender: LiveMessageBase, usrIds: List<String>) = sender.getUserTags(usrIds)
    }

    protected fun getUserTags(usrIds: List<String>): List<String> {
        return usrIds.map {
            // The id "-1" maps to the manager role instead of a session lookup, and each tag is
            // that user's color.
            val user = if (it == "-1") {
                UserRole.ManagerRole.instance
            } else {
                LiveSessionFacade.getLiveUser(it)
            }
            user.color
        }
    }

    /**
     * Every id maps to the same fixed tag, so the output is as long as the input.
     */
    protected fun List<String>.defaultTags() = map { "158|158|158" }

    protected fun sendMessage(msg: LiveMessage) {
        LiveSessionFacade.sendLiveMsg(msg, LiveSessionFacade.flagA)
    }

    /**
     * The JvmName avoids a JVM signature clash with the List<String> extension above.
     */
    @JvmName("defaultTagsOf")
    protected fun defaultTags(usrIds: List<String>) = usrIds.defaultTags()

    protected fun getDefaultTags(usrIds: List<String>) = usrIds.defaultTags()

    /** Sends to the room with the default flag. */
    protected fun sendMessageWithFlag(msg: LiveMessage) = sendLiveMsg(msg)

    protected fun dispatchMessage(msg: LiveMessage, flag: Int) = sendLiveMsg(msg, flag)

    protected fun getString(@StringRes resId: Int): String {
        return resources.getString(resId)
    }

    protected fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return resources.getString(resId, *formatArgs)
    }

    /**
     * The default flag is flagAB, while sendMessage uses flagA.
     */
    protected fun sendLiveMsg(msg: LiveMessage, flag: Int = LiveSessionFacade.flagAB) {
        LiveSessionFacade.sendLiveMsg(msg, flag)
    }
}
