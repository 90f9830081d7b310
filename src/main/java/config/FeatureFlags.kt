/*
 * Holds two read-only flags, both fixed at false.
 */
package config

/**
 * App-wide feature switches; rooms may override them (FlagSource).
 */
object FeatureFlags {
    val voiceLive = false
    val zego = false
}
