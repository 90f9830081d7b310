/*
 * Wraps an int of bit flags without mutating it. checkFlags needs every given bit: value 5 passes
 * 4 but fails 6, and it passes 0.
 */
package com.app.hero.library

/**
 * A set of bit flags.
 */
class Flag(val value: Int) {
    fun checkFlags(flags: Int): Boolean = value and flags == flags

    fun checkFlags(flag: Flag): Boolean = checkFlags(flag.value)

    override fun equals(other: Any?): Boolean = other is Flag && other.value == value

    override fun hashCode(): Int = value

    fun addFlags(vararg flags: Int): Flag = Flag(flags.fold(value) { acc, flag -> acc or flag })

    fun isEnabled(): Boolean = value != 0
}
