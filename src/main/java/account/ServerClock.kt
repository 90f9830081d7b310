/*
 * Holds the logged-in user's id in one volatile field, read fresh by every check, and tests ids,
 * link codes and times against it or by their sign.
 */
package account

/**
 * The logged-in account: its user id, set when the user logs in (0 before that).
 */
object ServerClock {
    @Volatile
    var localUid: Long = 0

    @JvmStatic
    fun getUserId(): Long = localUid

    @JvmStatic
    fun isCurrentUser(userId: Long?): Boolean = userId == localUid

    fun isLocalUser(userId: Long): Boolean = isCurrentUser(userId)

    /** Whether the id, as text, is the logged-in user's. */
    @JvmStatic
    fun isLoginUser(userId: String?): Boolean = userId == localUid.toString()

    /** Link codes below zero are the chat's commands (-1 opens a car message's sender). */
    fun isCommandCode(code: String): Boolean = (code.toLongOrNull() ?: 0) < 0

    /** A time that was never set. */
    fun isUnset(time: Long): Boolean = time <= 0
}
