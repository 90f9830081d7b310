/*
 * Nested objects scope the categories; Live.Song holds ADD.
 */
package logs

/** The categories that room log lines are filed under. */
object LogCategory {
    object Live {
        enum class Song { ADD }
    }
}
