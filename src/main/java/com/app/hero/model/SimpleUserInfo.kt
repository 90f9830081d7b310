/*
 * Serializable user profile whose id defaults to "0"; the empty companion lets extensions be
 * declared on SimpleUserInfo.Companion.
 */
package com.app.hero.model

import java.io.Serializable

/**
 * 简单用户信息类
 */
data class SimpleUserInfo(
    override val userId: String = "0",
    override val userName: String = "",
    override val userAvatar: String = ""
) : UserProfile, Serializable {
    companion object
}
