package com.app.hero.model

import com.google.gson.JsonElement
import org.json.JSONObject

/** How a song is played. */
enum class PlayState { Normal }

/** The mic mode of a legacy queue song. */
typealias SingType = HostType

/** The element as an org.json object, or null when it is not one. */
fun toJSONObjectOrNull(json: JsonElement?): JSONObject? =
    json?.takeIf { it.isJsonObject }?.let { runCatching { JSONObject(it.toString()) }.getOrNull() }
