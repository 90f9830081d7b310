/*
 * Names each "informApp" message by a fixed string, which toString returns in place of the
 * constant name. Several have a partner in AppInfoType, such as INFORM_APP_GET_MIC_VOLUME with
 * INFO_APP_MIC_VOLUME_RESPONSE, or the start and stop speech pair. Others, such as the set and
 * cancel entries, have none there.
 */
package com.app.hero.ui.page.live.utils

enum class InformType(private val value:String) {

    INFORM_APP_LOADWEB_FINISH("informAppLoadWebFinish"),

    INFORM_APP_HTTP_REQUEST("informAppHttpRequest"),

    INFORM_APP_START_SPEECH("informAppStartSpeech"),

    INFORM_APP_STOP_SPEECH("informAppStopSpeech"),

    INFORM_APP_INPUT_TEXT("informAppInputText"),

    INFORM_APP_CANCEL_INPUTTEXT("informAppCancelInputText"),

    INFORM_APP_DOWN_MIC("informAppDownMic"),

    INFORM_APP_SEND_MESSAGE("informAppSendMessage"),

    INFORM_APP_GET_USERINFO("informAppGetUserInfo"),

    INFORM_APP_SHOW_USER_PANEL("informAppShowUserPanel"),

    INFORM_APP_GET_SYSTEM_VOLUME("informAppGetSystemVolume"),

    INFORM_APP_SET_SYSTEM_VOLUME("informAppSetSystemVolume"),

    INFORM_APP_GET_ACCOMP_VOLUME("informAppGetAccompVolume"),

    INFORM_APP_SET_ACCOMP_VOLUME("informAppSetAccompVolume"),

    INFORM_APP_GET_MIC_VOLUME("informAppGetMicVolume"),

    INFORM_APP_SET_MIC_VOLUME("informAppSetMicVolume"),

    INFORM_APP_CHECK_HEADSET_INSERTED("informAppCheckHeadsetInserted");

    override fun toString(): String = value

}
