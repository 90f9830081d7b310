/*
 * Builds a SongListType from the integer type_int. Codes 1 to 3 map to fixed SongType objects,
 * codes 11 to 13 read the nested type object into a matching SongType class, and any other code
 * uses SongType.default.
 */
package com.app.hero.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class SongListTypeDeserializer : JsonDeserializer<SongListType> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): SongListType {
        val obj = json.asJsonObject
        // A missing type_int throws here instead of falling back to the default.
        val typeInt = obj.getAsJsonPrimitive("type_int").asInt
        val typeObj = when (typeInt) {
            1 -> SongType.HotType
            2 -> SongType.RecentType
            3 -> SongType.TopType
            // The inner when only sees 11, 12 or 13, so its else means 13, which is SearchType.
            11, 12, 13 -> context.deserialize<SongType>(
                obj.get("type"), when (typeInt) {
                    11 -> SongType.RecommendType::class.java
                    12 -> SongType.ArtistSongType::class.java
                    else -> SongType.SearchType::class.java
                }
            )
            else -> SongType.default
        }
        return SongListType(typeObj, typeInt)
    }
}
