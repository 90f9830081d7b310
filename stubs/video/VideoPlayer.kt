package video

/** Stand-in for the video player view that plays a song's video: it is only handed around. */
interface VideoPlayer
