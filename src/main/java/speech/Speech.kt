package speech

/**
 * States of a speech-recognition run.
 */
sealed interface Speech {
    class Progress : Speech
}
