/*
 * Declares the ratio and count that a type exposes.
 */
package com.app.hero.model

interface RatioProvider {
    val ratio: Float
    val count: Int
}
