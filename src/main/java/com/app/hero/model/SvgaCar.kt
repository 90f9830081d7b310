/*
 * Gson model of an SVGA car: key c maps to id and aurl to data.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

data class SvgaCar(
    @SerializedName("c") override val id: String = "0",
    @SerializedName("aurl") val data: String = ""

) : Car {
    override fun toString(): String = "SVGACar(id=$id, data=$data)"
}
