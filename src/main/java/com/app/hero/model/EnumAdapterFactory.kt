/*
 * Tells Gson to read and write ten listed enums by their wire value instead of their name. create
 * returns an EnumTypeAdapter only for those enum classes. The adapter reads a number (a string for
 * MessageType) and maps it to a constant, falling back to a default on unknown values, and write
 * emits the same number or string. The type list in create, the read branches and the write
 * branches must be kept in step.
 */
package com.app.hero.model

import com.app.hero.ui.page.live.utils.RoleType
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class EnumAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson?, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        if (rawType.isEnum) {
            if (rawType == HostType::class.java
                || rawType == SongMode::class.java
                || rawType == EffectType::class.java
                || rawType == MessageType::class.java
                || rawType == RoleType::class.java
                || rawType == CurrencyType::class.java
                || rawType == RoomMode::class.java
                || rawType == AddSongAuth::class.java
                || rawType == Region::class.java
                || rawType == ChallengeType::class.java
            ) {
                // The unchecked cast holds because each adapter is built for exactly the rawType
                // it serves.
                return EnumTypeAdapter(
                    rawType as Class<T>
                )
            }
        }
        // Returning null declines the type, so Gson moves on to its later factories, including its
        // default name-based enum handling.
        return null
    }

    /**
     * clazz chooses the read branch, while write dispatches on the runtime type of the value.
     */
    private class EnumTypeAdapter<T>(private val clazz: Class<T>) : TypeAdapter<T>() {

        override fun read(reader: JsonReader): T? {
            // A JSON null is consumed and returned as null rather than mapped to a default
            // constant.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            return when (clazz) {
                HostType::class.java -> {
                    // nextInt also accepts a quoted number such as "2", but 1.5 or non-numeric
                    // text throws.
                    val value = reader.nextInt()
                    // Unknown numbers fall back to Normal, so 99 reads as HostType.Normal instead
                    // of failing the parse.
                    HostType.values().firstOrNull { it.value == value } ?: HostType.Normal
                }
                SongMode::class.java -> {
                    val value = reader.nextInt()
                    SongMode.values().firstOrNull { it.value == value } ?: SongMode.Normal
                }
                EffectType::class.java -> {
                    val value = reader.nextInt()
                    EffectType.values().firstOrNull { it.value == value } ?: EffectType.None
                }
                MessageType::class.java -> {
                    // MessageType values are strings, and nextString also returns a bare number as
                    // text, so 5 reads as "5" and maps to CAR.
                    val value = reader.nextString()
                    MessageType.values().firstOrNull { it.value == value } ?: MessageType.UNKNOWN
                }
                RoleType::class.java -> {
                    val value = reader.nextInt()
                    RoleType.values().firstOrNull { it.value == value } ?: RoleType.Unknown
                }
                CurrencyType::class.java -> {
                    val value = reader.nextInt()
                    // CurrencyType matches on id rather than value.
                    CurrencyType.values().firstOrNull { it.id == value } ?: CurrencyType.Coin
                }

                RoomMode::class.java -> {
                    val value = reader.nextInt()
                    // These four branches leave the lookup and fallback to each enum's own
                    // function, and RoomMode.fromValue returns Normal for unknown values.
                    RoomMode.fromValue(value)
                }
                AddSongAuth::class.java -> {
                    val value = reader.nextInt()
                    AddSongAuth.fromValue(value)
                }
                Region::class.java -> {
                    val value = reader.nextInt()
                    Region.parseFromNumber(value)
                }
                ChallengeType::class.java -> {
                    val value = reader.nextInt()
                    ChallengeType.fromValue(value)
                }
                else -> null
            } as? T
        }


        override fun write(writer: JsonWriter, value: T?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            // Numbers are widened with toLong for JsonWriter.value, and MessageType writes its
            // string, so the output reads back through read.
            when (value) {
                is HostType -> writer.value(value.value.toLong())
                is SongMode -> writer.value(value.value.toLong())
                is EffectType -> writer.value(value.value.toLong())
                is MessageType -> writer.value(value.value)
                is RoleType -> writer.value(value.value.toLong())
                is CurrencyType -> writer.value(value.id.toLong())
                is RoomMode -> writer.value(value.value.toLong())
                is AddSongAuth -> writer.value(value.value.toLong())
                is Region -> writer.value(value.value.toLong())
                is ChallengeType -> writer.value(value.value.toLong())
            }
        }
    }
}
