package x1

import java.net.URLEncoder

/** A request's parameters, as the form text that goes out. */
interface RequestParams {
    fun encode(): String
}

/** Parameters built as name-value pairs, kept in the order they were added. */
class QueryMap(build: QueryMap.() -> Unit) : RequestParams {
    private val values = LinkedHashMap<String, String>()

    init {
        build()
    }

    fun add(name: String, value: Any) {
        values[name] = value.toString()
    }

    override fun encode(): String =
        values.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
}

/** A reply body that came encrypted. */
abstract class SecureResponse : okhttp3.ResponseBody()
