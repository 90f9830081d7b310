package request

/** A change the user makes to another user: following or not. */
data class UserRequest(val follow: Boolean)
