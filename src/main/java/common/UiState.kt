package common

/** A screen part's state: not set yet, on or off. */
enum class UiState { Idle, Enabled, Disabled }
