package dao

/** The host's background-music list, handed to the room with its other dependencies. */
class BgMusicDao

/** The app's downloads, handed to the room with its other dependencies. */
class DownloadDao
