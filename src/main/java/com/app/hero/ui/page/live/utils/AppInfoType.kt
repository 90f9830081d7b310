/*
 * Names each "infoApp" message by a fixed string. toString returns that string rather than the
 * constant name, so printing or interpolating a constant yields the string, and nothing here maps
 * a string back to a constant.
 */
package com.app.hero.ui.page.live.utils

enum class AppInfoType(private val value:String) {
    INFO_APP_LOAD_WEB_FINISH("infoAppLoadWebFinish"),

    INFO_APP_HTTP_RESPONSE("infoAppHttpResponse"),

    INFO_APP_START_SPEECH("infoAppStartSpeech"),

    INFO_APP_STOP_SPEECH("infoAppStopSpeech"),

    INFO_APP_SPEECH_RESPONSE("infoAppSpeechResponse"),

    INFO_APP_INPUT_TEXT_RESPONSE("infoAppInputTextResponse"),

    INFO_APP_USERINFO_RESPONSE("infoAppUserInfoResponse"),

    INFO_APP_RECV_MESSAGE("infoAppRecvMessage"),

    INFO_APP_USER_ENTER("infoAppUserEnter"),

    INFO_APP_USER_EXIT("infoAppUserExit"),

    INFO_APP_SYSTEM_VOLUME_RESPONSE("infoAppSystemVolumeResponse"),

    /**
     * Its string reads infoAppGetAccompVolumeResponse, with Get, unlike this constant's name.
     */
    INFO_APP_ACCOMP_VOLUME_RESPONSE("infoAppGetAccompVolumeResponse"),

    INFO_APP_HEADSET_INSERTED_RESPONSE("infoAppHeadsetInsertedResponse"),

    INFO_APP_MIC_VOLUME_RESPONSE("infoAppMicVolumeResponse");

    override fun toString(): String = value
}
