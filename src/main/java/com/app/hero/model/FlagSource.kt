/*
 * Interface of boolean flags: some default to constants, voiceLive and zego read FeatureFlags, and
 * five have no default, so implementers must supply them.
 */
package com.app.hero.model

import config.FeatureFlags

interface FlagSource {
    val enabled: Boolean
        get() = false
    val voiceLive: Boolean
        get() = FeatureFlags.voiceLive
    val zego: Boolean
        get() = FeatureFlags.zego
    val isMicrophoneOn: Boolean
        get() = false
    val isChorusSupported: Boolean
        get() = true
    val isYtSingOn: Boolean
        get() = false
    val isServerSet: Boolean
    val isHostMicOn: Boolean
    val isOpenRoom: Boolean
    val isSpecialRoom: Boolean
    val isOhrOn: Boolean
}
