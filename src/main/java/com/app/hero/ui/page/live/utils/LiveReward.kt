/*
 * A PayloadKind that carries nothing but a reward's string id.
 */
package com.app.hero.ui.page.live.utils

data class LiveReward(val rewardId: String): PayloadKind
