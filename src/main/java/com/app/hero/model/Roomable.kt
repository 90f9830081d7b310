/*
 * Implementers say which of private, normal and family rooms they support.
 */
package com.app.hero.model

/**
 * The room kinds that a room mode supports.
 */
interface Roomable {
    fun supportsPrivate(): Boolean
    fun supportsNormal(): Boolean
    fun supportsFamily(): Boolean
}
