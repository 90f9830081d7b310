/*
 * Adds error and info extensions to LiveLog.Logger that forward to LiveLog.
 */
package logs

import logging.LiveLog

/** Logs a failure on the room's log. */
fun LiveLog.Logger.error(error: Throwable, message: String) = LiveLog.error(error, message)

fun LiveLog.Logger.info(message: String) = LiveLog.info(message)
