/*
 * Only SOUND exists, stored under the folder name "sound".
 */
package com.app.hero.model

/** The kinds of resource files, each kept in its own cache folder. */
enum class ResourceKind(val folder: String) {
    SOUND("sound"),
}
