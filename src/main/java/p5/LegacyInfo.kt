package p5

/** A room message as the older screens' listener receives it. */
class LiveMsgInfo

/** A friend of the user, as the older screens' listener receives one. */
class FriendInfo

/** A song as the older screens' listener receives it. */
class SongInfo
