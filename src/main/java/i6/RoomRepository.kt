package i6

import com.app.hero.repository.RemoteRepository

/** The backend's room calls. */
open class RoomRepository : RemoteRepository()
