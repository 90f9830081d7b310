/*
 * Callbacks for a member's actions; every id and name may be null, and opening gifts also takes a
 * song key.
 */
package h4

import p5.UserInfo

/** What a member's action menu opens. */
interface UserActionsListener {
    fun openUserProfile(userName: String?)
    fun openLiveInfo(userInfo: UserInfo?, userName: String?)
    fun openGiftType(userId: String?, userName: String?, songKeyId: Long)
    fun onUserMuted(userId: String?)
    fun onUserRemoved(userId: String?)
}
