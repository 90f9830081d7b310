package util

/** The logged-in account, as the chat rows name it. */
typealias ServerClock = account.ServerClock
