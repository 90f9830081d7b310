/*
 * Mutable data holder implementing LiveLog, SingLog and GuideLog; score defaults to 80 and every
 * other field to zero or null.
 */
package com.app.hero.model

import speech.Speech.Progress

data class LiveLogInfo(
    var inTime: Long = 0L,
    override var singTime: Int = 0,
    override var hasEar: Int = 0,
    override var erBack: Int = 0,
    override var score: Float = 80f,
    override var vocalCount: Int = 0,
    override var noVocalCount: Int = 0,
    override var speechRes: Progress? = null,
    override var guideInfo: Source? = null,
) : LiveLog, SingLog, GuideLog
