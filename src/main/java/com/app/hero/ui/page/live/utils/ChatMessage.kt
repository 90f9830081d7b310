package com.app.hero.ui.page.live.utils

import com.app.hero.model.MessageType
import com.google.gson.JsonElement

/** A room message of the type, from the member, carrying the data. */
fun ChatMessage(type: MessageType, roomId: Long, data: JsonElement) =
    LiveMessage(type = type, sendUserId = roomId.toString(), otherMsgElement = data)
