/*
 * Car exposes only an id; ImageCar adds the ordered list of its images.
 */
package com.app.hero.model

/**
 * A car (entrance effect); CarDeserializer picks the kind from the JSON field "x".
 */
interface Car {
    val id: String
}

/**
 * A car drawn from a list of images.
 */
interface ImageCar : Car {
    val images: List<String>
}
