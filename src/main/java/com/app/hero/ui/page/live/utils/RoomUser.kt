/*
 * A room user as parsed by Gson through the SerializedName keys, exposed through the generic Track
 * properties. Several Track fields carry unrelated user data: level is the gender, count is the
 * live level, and the title, subtitle, description and label fields carry car data. uid is
 * @Transient, which Gson skips, so it only gets a value through construction. Equality and hashing
 * use userId alone.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import com.google.gson.annotations.SerializedName

data class RoomUser(
    @Transient override val uid: Long = 0,
    @SerializedName("nickName") override val userName: String = "",
    @SerializedName("iconUrl") override val userAvatar: String = "",

    @SerializedName("userSex") val userGender: Int = 0,
    @SerializedName("userLiveLv") val userLevel: Int = 1,

    @SerializedName("platform") val platform: Int? = null,
    @SerializedName("version") val version: String? = null,

    @SerializedName("headDress") val decor: String? = null,
    @SerializedName("headDressType") val decorType: Int? = null,
    @SerializedName("headDressUrl") val decorData: String? = null,

    @SerializedName("currUserCarImgUrl") val carUrl: String? = null,
    @SerializedName("currUserCarName") val carName: String? = null,
    @SerializedName("currUserCarId") val carId: String? = null,
    @SerializedName("currUserDrivingCarId") val drivingCarId: String? = null,

    @SerializedName("stageBgAnimId") val stageBgAnimId: Int = 0,
    @SerializedName("hostMicStageBgAnimId") val hostMicStageBgAnimId: Int = 0

) : Track {

    /**
     * The id is the decimal string of uid; for example, uid 42 gives "42".
     */
    override val userId: String get() = uid.toString()

    override val level: Int get() = userGender

    override val count: Int get() = userLevel
    /**
     * Null car fields become empty strings here, while the decor fields stay nullable.
     */
    override val title: String get() = drivingCarId.orEmpty()
    override val subtitle: String get() = carName.orEmpty()
    override val description: String get() = carUrl.orEmpty()
    override val title2: String? get() = decor
    override val index: Int get() = stageBgAnimId
    override val total: Int get() = hostMicStageBgAnimId
    override val description2: String? get() = decorData
    override val status: Int? get() = decorType
    override val label: String get() = carId.orEmpty()


    /**
     * Any Track with the same userId counts as equal, even one that is not a RoomUser; for
     * example, two RoomUsers with uid 5 but different names are equal. Failing that, super.equals
     * falls back to identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (userId == (other as? Track)?.userId) return true
        return super.equals(other)
    }

    /**
     * Hashing only the userId string keeps equal users in the same hash bucket.
     */
    override fun hashCode(): Int {
        return userId.hashCode()
    }

}
