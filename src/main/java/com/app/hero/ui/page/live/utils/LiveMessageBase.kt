package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import androidx.annotation.StringRes

abstract class LiveMessageBase(private val resources: Resources) {
    companion object {}

    protected fun getUserTags(usrIds: List<String>): List<String> {
        return usrIds.map {
            // "-1" stands for the manager role and is never looked up in the session.
            val user = if (it == "-1") {
                UserRole.ManagerRole.instance
            } else {
                LiveSessionFacade.getLiveUser(it)
            }
            user.color
        }
    }

    /**
     * One fixed tag per element, so the result lines up with the ids as getUserTags does.
     */
    protected fun List<String>.defaultTags() = map { "158|158|158" }

    /**
     * Sends with flagA, unlike sendLiveMsg whose default is flagAB.
     */
    protected fun sendMessage(msg: LiveMessage) {
        LiveSessionFacade.sendLiveMsg(msg, LiveSessionFacade.getFlagA().value)
    }

    protected fun getString(@StringRes resId: Int): String {
        return resources.getString(resId)
    }

    protected fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return resources.getString(resId, *formatArgs)
    }

    protected fun sendLiveMsg(msg: LiveMessage, flag: Int = LiveSessionFacade.getFlagAB().value) {
        LiveSessionFacade.sendLiveMsg(msg, flag)
    }
}
