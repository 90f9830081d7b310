/*
 * Enumerates effect kinds, each with a fixed integer value from None = 0.
 */
package com.app.hero.model

enum class EffectType(val value: Int) {
    None(0),
    LuckyStar(1),
    RedEnvelop(2),
    Burst(3),
    LuckBubble(4);

}
