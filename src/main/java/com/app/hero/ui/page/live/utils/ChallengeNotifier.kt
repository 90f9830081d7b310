/*
 * Defines the hook for announcing a failed live challenge, with a factory that returns the
 * resource-backed implementation built from a Resources instance.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.ChallengeInfo

interface ChallengeNotifier {
    fun notifyChallengeFail(challenge : ChallengeInfo, roomSong : LiveSong, completion : Int)

    companion object {
        fun create(resources: Resources) : ChallengeNotifier{
            return ResourceChallengeNotifier(resources)
        }
    }
}
