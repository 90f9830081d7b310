/*
 * Builds a system chat message announcing a failed challenge and passes it to MessageDispatcher
 * with the default flag. The text comes from string resources through the BaseMessageSender
 * helpers and is chosen by challenge type. The singer's name is also passed as a key, with a
 * colour tag and the user id as its link.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.ChallengeType
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.ChallengeInfo
import com.app.hero.ui.page.live.target

internal class ResourceChallengeNotifier(resources: Resources) : BaseMessageSender(resources), ChallengeNotifier {
    override fun notifyChallengeFail(
        challenge: ChallengeInfo,
        roomSong: LiveSong,
        completion: Int
    ) {
        MessageDispatcher.sendMessage(LiveMessage(type = MessageType.SYSTEM,
            content = run {
                when(challenge.challengeType) {
                    ChallengeType.Time -> {
                        // Shows the larger of completion and target: with target 60, completion 75
                        // gives "75" and completion 40 gives "60".
                        val level = if (completion >= challenge.target) {
                            completion
                        } else {
                            challenge.target
                        }.toString()
                        getFormattedString(
                            R.string.live_challenge_fail_no_time,
                            roomSong.userName,
                            level,
                        )
                    }

                    // The completion gets a unit suffix: a GiftPercent completion of 30 becomes
                    // "30%", while GiftCount appends the R.string.single text instead.
                    ChallengeType.GiftPercent, ChallengeType.GiftCount -> {
                        getFormattedString(
                            R.string.live_challenge_fail,
                            challenge.target,
                            roomSong.userName,
                            "${completion}${if (challenge.challengeType == ChallengeType.GiftPercent) "%" else getString(R.string.single)}",
                        )
                    }
                }
            },
            keyArrays = listOf(roomSong.userName),
            keyColorArrays = getDefaultTags(listOf(roomSong.userId)),
            keyLinkArrays = listOf(roomSong.userId)), MessageDispatcher.defaultFlag)
    }
}
