/*
 * Holds one shared, lazily built Gson instance and the extension functions that convert between
 * models, JSON strings, readers, trees and org.json objects through it.
 */
package com.app.hero.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import java.io.Reader
import log.DebugLog
import org.json.JSONObject

/**
 * Built on first access; the enum adapter factory, the Car and SongListType deserializers and the
 * annotation exclusion strategies apply to every conversion below.
 */
val GSON: Gson by lazy {
    GsonBuilder()
        .registerTypeAdapterFactory(EnumAdapterFactory())
        .registerTypeAdapter(Car::class.java, CarDeserializer())
        .registerTypeAdapter(SongListType::class.java, SongListTypeDeserializer())
        .addSerializationExclusionStrategy(AnnotationExclusionStrategy(true))
        .addDeserializationExclusionStrategy(AnnotationExclusionStrategy(false))
        .create()
}

val JsonElement.jsonObject: JSONObject?
    get() = try {
        JSONObject(this.toString())
    } catch (e: Exception) {
        DebugLog.d(e, "runOrNull runOrNull")
        null
    }

/**
 * Throws when Gson returns null, for example on empty input.
 */
fun <T> Reader.toModel(clazz: Class<T>): T = GSON.fromJson(this, clazz)!!

fun <T> String.toModel(clazz: Class<T>): T = GSON.fromJson(this, clazz)!!

fun getGson(): Gson = GSON

fun <T : Any> T.toJsonString(): String = GSON.toJson(this)

fun <T : Any> T.toJsonSafely(): String? = runCatching { toJsonString() }
    .onFailure { DebugLog.d(it, "toJsonSafely") }
    .getOrNull()

fun <T : Any> T.toJsonTree(): JsonElement = GSON.toJsonTree(this)
