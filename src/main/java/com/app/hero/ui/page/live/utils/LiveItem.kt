/*
 * Describes a live-room item with display fields and burst-display settings that can be bound to a
 * value. Its url and version come from the inherited resource contract, and the helper joins type,
 * url and version with colons, so a null type prints as "null".
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.VersionedResource

interface LiveItem : PayloadKind, VersionedResource {
    fun bind(value: Any)
    val label: String
    val type: Int?
    val name: String
    val description: String
    val priority: Int?
    val isLocked : Boolean

    val payload: Any

    val burstPicUrl: String?
    val burstPassword: String?
    val burstShowRule: Int?
    val webParam: String?
    val isSupportTouch: Boolean
    var showBurstInfo: Any?

    /** The resource it brings, and what the room does with it (3: wait until the room is joined). */
    val resourceUrl: String get() = url
    /**
     * Reads burstShowRule, so action and burstShowRule never differ.
     */
    val action: Int? get() = burstShowRule

    object LiveItemHelper {
        /** An item's key: its type, url and version. */
        fun describe(item: LiveItem): String = "${item.type}:${item.url}:${item.version}"
    }
}
