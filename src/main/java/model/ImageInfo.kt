/*
 * Serializable image description: static URL, dynamic image URL with its type, and a show type.
 */
package model

import java.io.Serializable

class ImageInfo(
    val imageUrl: String,
    val dynamicImgUrl: String,
    val dynamicImgType: Int,
    val showType: Int
) : Serializable {
    /**
     * Maps nulls to defaults: dynamicImgUrl "", dynamicImgType 0, showType 1.
     */
    constructor(
        imageUrl: String,
        dynamicImgUrl: String?,
        dynamicImgType: Int?,
        showType: Int?
    ) : this(
        imageUrl = imageUrl,
        dynamicImgUrl = dynamicImgUrl ?: "",
        dynamicImgType = dynamicImgType ?: 0,
        showType = showType ?: 1
    )
}
