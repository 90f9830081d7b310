/*
 * Holds the pid of an optional recognition model, falling back to the Mandarin model's pid when
 * the config or its model is null.
 */
package com.dalravik.speech

class RecognitionConfig(model: RecognitionModel?, sampleRate: Float) {
    private val modelId: Int?
    init {
        modelId = model?.getPid()
    }

    fun prepare() {

    }

    fun finish() {

    }

    companion object {
        fun RecognitionConfig?.modelIdOrDefault(): Int {
            return this?.modelId ?: RecognitionModel.MandarinModel.getPid()
        }
    }
}
