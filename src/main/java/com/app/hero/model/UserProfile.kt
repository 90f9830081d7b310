/*
 * The id, name and avatar that every user model here shares; HotUser is an alias for it.
 */
package com.app.hero.model

/**
 * Implementations supply the id, name and avatar; no default behavior is defined here.
 */
interface UserProfile {
    val userId: String
    val userName: String
    val userAvatar: String
}

/** A member the room shows first. */
typealias HotUser = UserProfile
