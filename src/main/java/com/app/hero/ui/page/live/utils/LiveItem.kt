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
}
