/*
 * Declares the width and height that a type exposes.
 */
package com.app.hero.model

interface SizeProvider {
    val width: Int
    val height: Int
}
