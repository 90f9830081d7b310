/*
 * Lists the states of the room's connection, from entered to kicked.
 */
package com.app.hero.ui.page.live.utils

/** Where the room's connection stands. */
enum class ConnectionState {
    Exited,
    Entered,
    Exiting,
    Disconnected,
    Kicked,
}
