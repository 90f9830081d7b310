package stream

/**
 * States of a media stream.
 */
sealed interface StreamState {
    class Progress : StreamState
}
