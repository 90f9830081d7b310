/*
 * Picks the concrete Car subclass from the JSON string field x, then hands the same element back
 * to the context to fill that subclass.
 */
package com.app.hero.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * 根据x来解析车模
 */
internal class CarDeserializer : JsonDeserializer<Car> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Car {
        // "3" gives SvgaCar, "2" gives FirCar, and any other string gives ParticleCar; a missing x
        // throws.
        return when (json.asJsonObject.get("x").asString) {
            "3" -> context.deserialize<SvgaCar>(json, SvgaCar::class.java)
            "2" -> context.deserialize<FirCar>(json, FirCar::class.java)
            else -> context.deserialize<ParticleCar>(json, ParticleCar::class.java)
        }
    }
}
