/*
 * Formats a throwable as one log line; with no stack trace the place shows as ?.
 */
package common

/**
 * A throwable as one log line: its class, message and the place it was thrown.
 */
class ExceptionInfo(private val error: Throwable) {
    override fun toString(): String =
        "${error.javaClass.name}: ${error.message} at ${error.stackTrace.firstOrNull() ?: "?"}"
}
