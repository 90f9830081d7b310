/*
 * Gson model of an image car: JSON key c maps to id and p to images.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

data class FirCar(
    @SerializedName("c") override val id: String = "0",
    @SerializedName("p") override val images: List<String> = emptyList()

) : ImageCar
