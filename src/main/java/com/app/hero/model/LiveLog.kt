/*
 * Three mutable records that a performance's model implements: its timing, its vocal counts and
 * score, and its speech progress with its guide-vocal source.
 */
package com.app.hero.model

import speech.Speech.Progress

/** The timing of one performance in a room. */
interface LiveLog {
    var singTime: Int
    var hasEar: Int
    var erBack: Int
}

/** How one performance was sung. */
interface SingLog {
    var score: Float
    var vocalCount: Int
    var noVocalCount: Int
}

/** The speech result and the guide vocal of one performance. */
interface GuideLog {
    var speechRes: Progress?
    var guideInfo: Source?
}
