package com.dalravik.speech

// Using sealed class for model selection
sealed class RecognitionModel(private val pid: Int) {
    fun close() {

    }

    fun getPid() = pid

    /**
     * Each model is a singleton carrying a fixed pid, read through getPid.
     */
    object EnglishModel : RecognitionModel(1737)

    object MandarinModel : RecognitionModel(1537)

}
