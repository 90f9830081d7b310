/*
 * Keeps every volume on the values object, which is read lazily from a VolumeState. Getters and
 * setters use its fields directly, and save() hands that same object back to state.save.
 */
package com.app.hero.ui.page.live.utils

import audio.VolumeState

class VolumeController : VolumeControl {
    override var volume2: Float
        get() = values.volume
        set(value) {values.volume = value}


    private val state by lazy { VolumeState() }
    /**
     * Reading values first creates state if it doesn't exist yet.
     */
    private val values by lazy { state.getValues() }

    override suspend fun setMicVolume(volume: Float) {
        values.micVolume = volume
    }

    override suspend fun getMicVolume(): Float {
        return values.micVolume
    }

    override suspend fun getSystemVolume(): Float {
        return values.systemVolume
    }

    override suspend fun setSystemVolume(volume: Float) {
        values.systemVolume = volume
    }

    suspend fun save() {
        state.save(values)
    }

}
