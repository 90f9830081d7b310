/*
 * Resource with a URL, version and key whose id defaults to the URL; the companion invoke builds
 * an anonymous instance from those three values.
 */
package com.app.hero.model

import kotlin.jvm.JvmName

interface VersionedResource : ResourceMarker {
    val url: String
    val version: Int
    val key: String
    val id: String
        get() = url

    companion object {
        /**
         * Java callers reach it as create.
         */
        @JvmName("create")
        operator fun invoke(url: String, version: Int, key: String): VersionedResource {
            return object : VersionedResource {
                override val url: String
                    get() = url
                override val version: Int
                    get() = version
                override val key: String
                    get() = key
            }
        }
    }
}
