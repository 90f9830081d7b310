package com.app.hero.model

/**
 * Every field is non-null, so absent text must be an empty string.
 */
interface TextInfo {
    val title: String
    val subtitle: String
    val description: String
    val label: String
}
