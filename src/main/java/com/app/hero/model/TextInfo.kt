package com.app.hero.model

/**
 * Every field is non-null, so absent text is an empty string.
 */
interface TextInfo {
    val title: String get() = ""
    val subtitle: String get() = ""
    val description: String get() = ""
    val label: String get() = ""
}
