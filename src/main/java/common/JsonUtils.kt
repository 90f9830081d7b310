/*
 * Reads JSONObject fields through org.json's opt readers, so a lookup never throws; getString also
 * gives null for an explicit JSON null, since isNull covers that case.
 */
package common

import org.json.JSONObject

object JsonUtils {
    /** The value as a number, 0 when it is missing or not one. */
    @JvmStatic
    fun getInt(json: JSONObject, key: String): Int = json.optInt(key)

    /** The value as text, null when it is missing. */
    @JvmStatic
    fun getString(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.optString(key)
}
