package x4

import java.util.concurrent.ConcurrentHashMap

/** Each room's anchor and room code, as paying for a song gave them. */
class LiveStore {
    private val anchorIds = ConcurrentHashMap<Long, Long>()
    private val roomCodes = ConcurrentHashMap<Long, String>()

    fun setAnchorId(liveId: Long, anchorId: Long) {
        anchorIds[liveId] = anchorId
    }

    fun setRoomCode(liveId: Long, roomCode: String) {
        roomCodes[liveId] = roomCode
    }

    fun getAnchorId(liveId: Long): Long? = anchorIds[liveId]

    companion object {
        private val instance = LiveStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
