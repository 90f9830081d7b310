/*
 * Adds a count and a level to a user identity; AccountHelper gives Java callers the uid text
 * through UserIdentityHelper.
 */
package com.app.hero.model

/**
 * The uid text is the decimal form of getUid, e.g. 42 gives "42".
 */
interface AccountInfo : UserIdentity {
    val count: Int
    val level: Int

    object AccountHelper {
        @JvmStatic
        fun getAccountUidText(info: AccountInfo): String = UserIdentity.UserIdentityHelper.getUidText(info)
    }
}
