/*
 * Callbacks through which recognition text and errors reach the caller.
 */
package com.dalravik.speech

interface RecognitionListener {
    fun onResult(result: String)
    fun onPartialResult(result: String)
    fun onFinalResult(result: String)

    fun onError(exception: Exception)
}
