/*
 * Declares a one-method callback receiving a user's id, head URL and name.
 */
package user

interface UserInfoCallback {
    fun onUserInfo(userId: String, headUrl: String, userName: String)
}
