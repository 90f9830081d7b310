/*
 * Pairs a SongType with its integer type, which Gson reads from the keys type and type_int.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

class SongListType(
    @SerializedName("type")
    val type: SongType,
    @SerializedName("type_int")
    val typeInt: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongListType) return false
        // The SongType classes do not override equals, so only the object types match across
        // separate instances.
        return type == other.type && typeInt == other.typeInt
    }

    override fun hashCode(): Int = 31 * type.hashCode() + typeInt

    override fun toString(): String = "SongListTypeWrapper(type=$type, typeInt=$typeInt)"
}
