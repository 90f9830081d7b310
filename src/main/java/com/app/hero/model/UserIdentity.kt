/*
 * Adds a numeric uid to a profile; UserIdentityHelper turns it into text for Java callers.
 */
package com.app.hero.model

/**
 * getUidText keeps the sign of the long uid, e.g. -7 gives "-7"; getUserId is a separate value.
 */
interface UserIdentity : UserProfile {
    val uid: Long
    override val userId: String

    object UserIdentityHelper {
        @JvmStatic
        fun getUidText(identity: UserIdentity): String = identity.uid.toString()
    }
}
