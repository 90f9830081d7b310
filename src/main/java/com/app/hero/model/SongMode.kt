/*
 * Song modes with integer codes: 0 for normal and 1 for chorus.
 */
package com.app.hero.model

enum class SongMode(val value: Int) {
    Normal(0),
    Chorus(1)  // 合唱模式
}
