package com.app.hero.model

/**
 * A user's card image: the nickname as title, the image, the age and the VIP level.
 */
data class ImageInfo(val title: String, val image: String?, val age: Int?, val vipLevel: Int)
