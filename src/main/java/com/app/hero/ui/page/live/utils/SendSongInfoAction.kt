/*
 * Turns a car-type live message into a Message and passes it to the SDK's animateCar. A first
 * branch on the type picks the text or returns early. A second branch, run only for title types,
 * parses the JSON content and builds the sender's user body when a level animation is requested.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.MessageType
import com.app.hero.model.getGson
import logging.LiveLog
import message.Message

internal class SendSongInfoAction(
    private val liveMessage: LiveMessage,
    private val sdk: OkeLiveSdk,
) {
    suspend fun invoke(
    ) {
        // Example: a CAR message with showMsg 0 and newCarMsg 0 gives its label; with showMsg 1 it
        // gives null text but still animates.
        val data = when(liveMessage.type) {
            MessageType.CAR -> {
                if (liveMessage.showMsg != 0) {
                    null
                } else if (liveMessage.newCarMsg == 1) {
                    null
                } else {
                    liveMessage.label
                }
            }
            MessageType.CAR_TITLE -> {
                // For platform "3" at version "5.6.44" nothing is animated at all.
                if (liveMessage.appPlatform == "3" && liveMessage.appVersion == "5.6.44") {
                    return
                }
                if (liveMessage.showMsg != 0) {
                    null
                } else {
                    liveMessage.label
                }
            }
            MessageType.CAR_TITLE_IOS -> {
                if (liveMessage.appPlatform == "3" && liveMessage.appVersion == "5.6.44") {
                    return
                }
                if (liveMessage.showMsg != 0) {
                    null
                } else {
                    liveMessage.label
                }
            }
            else -> {
                // Types other than the three car kinds never reach animateCar.
                return
            }
        }
        val carMsgVO = when(liveMessage.type) {
            MessageType.CAR_TITLE,
            MessageType.CAR_TITLE_IOS -> {
                // A parse failure is logged and yields null, which leaves carMsgVO null.
                val msg= liveMessage.content
                    ?.let { json ->
                        runCatching { getGson().fromJson(json, ShowTitleAnim::class.java) }
                            .onFailure { LiveLog.logFailure(it, "fromJsonSafely") }
                            .getOrNull()
                    }
                if (msg?.playTitleLevelAnim == 1) {
                    // A sender id that is not numeric passes a null userId.
                    val user = sdk.buildOkeUser(
                        service = sdk.roomRepository,
                        userId = liveMessage.sendUserId?.toLongOrNull(),
                    )
                    with(sdk) { user?.buildBody() }
                } else null
            }
            else -> {
                null
            }
        }
        val msgTxt = Message(
            txt = data,
            carMsgVO = carMsgVO,
        )
        sdk.animateCar(msgTxt)
    }
}
