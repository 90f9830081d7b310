/*
 * Fills in a missing sender avatar from the room's users, then emits the message to the audio
 * engine.
 */
package com.app.hero.ui.page.live.utils

suspend fun collectRoom(message: LiveMessage, sdk: OkeLiveSdk) {
    if (message.sendUserIcon.isNullOrEmpty()) {
        val repository = sdk.peekRoomRepository() // 获取房间仓库
        val uid = message.sendUserId?.toLongOrNull() // 获取用户ID
        // 用查到的用户头像补全发送者头像
        message.sendUserIcon = sdk.findRoomUser(repository, uid)?.userAvatar
    }
    // Emits even when no user was found, so the icon may stay null.
    sdk.getAudioEngine().emit(message)
}
