package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import ld.c_2

/**
 * uid is marked transient, so field-based serializers skip it.
 */
data class RoomUser(
    @Transient override val uid: Long = 0,
    @c_2("nickName") override val userName: String = "",
    @c_2("iconUrl") override val userAvatar: String = "",

    @c_2("userSex") val userGender: Int = 0,
    @c_2("userLiveLv") val userLevel: Int = 1,

    @c_2("platform") val platform: Int? = null,
    @c_2("version") val version: String? = null,

    @c_2("headDress") val decor: String? = null,
    @c_2("headDressType") val decorType: Int? = null,
    @c_2("headDressUrl") val decorData: String? = null,

    @c_2("currUserCarImgUrl") val carUrl: String? = null,
    @c_2("currUserCarName") val carName: String? = null,
    @c_2("currUserCarId") val carId: String? = null,
    @c_2("currUserDrivingCarId") val drivingCarId: String? = null,

    @c_2("stageBgAnimId") val stageBgAnimId: Int = 0,
    @c_2("hostMicStageBgAnimId") val hostMicStageBgAnimId: Int = 0

) : Track {

    /**
     * The Track fields carry this user's gender, level, car, decor and stage-background values
     * under other names.
     */
    override val level: Int get() = userGender

    override val count: Int get() = userLevel
    override val title: String? get() = drivingCarId
    override val subtitle: String? get() = carName
    override val description: String? get() = carUrl
    override val title2: String? get() = decor
    override val index: Int get() = stageBgAnimId
    override val total: Int get() = hostMicStageBgAnimId
    override val description2: String? get() = decorData
    override val status: Int? get() = decorType
    override val label: String? get() = carId


    /**
     * Any Track with the same userId counts as equal, even one of another class.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (userId == (other as? Track)?.userId) return true
        return super.equals(other)
    }

    /**
     * Only userId is hashed, so users that compare equal always share a hash.
     */
    override fun hashCode(): Int {
        return userId.hashCode()
    }

}
