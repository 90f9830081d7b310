package logging

/** The app's log, as the older room code names it. */
typealias AppLog = LiveLog
