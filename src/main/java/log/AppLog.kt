package log

/** The app's log, as the live room's view model names it. */
typealias AppLog = logging.LiveLog
