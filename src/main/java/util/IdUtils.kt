package util

/** Reads a user id written as text; anything else is 0. */
object IdUtils {
    fun parseId(id: String): Long = id.toLongOrNull() ?: 0L
}
