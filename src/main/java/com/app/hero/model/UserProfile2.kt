/*
 * Derives an ImageInfo from nickname, image URL, age and roleCode, and produces null when the
 * nickname is null or empty.
 */
package com.app.hero.model

interface UserProfile2 {
    val nickname: String?
    val vip: Boolean?
    val imageUrl: String?
    val age: Int?

    val imageInfo: ImageInfo?
        get() = nickname?.takeIf { it.isNotEmpty() }?.let {
            ImageInfo(
                title = it,
                image = imageUrl,
                age = age,
                vipLevel = roleCode
            )
        }

    /**
     * A null or false vip gives 1.
     */
    val roleCode: Int
        get() = if (vip == true) 2 else 1
}
