package v4;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import p5.UserInfo;

/** The room the app is in: its id, its helper while one is set, and the room users' base info. */
public class RoomManager {
    /** Looks up what the room knows of its users. */
    public interface RoomHelper {
        String getHonorName(String userId);
    }

    public static final RoomManager instance = new com.app.hero.ui.page.live.utils.LiveManagerMediator();

    public static RoomManager getInstance() {
        return instance;
    }

    private final Map<String, UserInfo> userInfos = new ConcurrentHashMap<>();
    private long roomId;
    private RoomHelper roomHelper;

    public long getRoomId() {
        return roomId;
    }

    public RoomHelper getRoomHelper() {
        return roomHelper;
    }

    private int antId;

    public void setAntId(int antId) {
        this.antId = antId;
    }

    public int getAntId() {
        return antId;
    }

    /** The user's song in the queue, and the room's info, while a room is attached. */
    public java.io.Serializable getQueueItem(String userId) {
        return null;
    }

    public java.io.Serializable getRoomInfo() {
        return null;
    }

    /** While the scope lives, the user's private chat counts as read. */
    public void bind(kotlinx.coroutines.CoroutineScope scope, String userId) {
    }

    /** Reloads the room; the live manager does it for the room it is attached to. */
    public void refreshRoom() {
    }

    public void updateUserInfo(UserInfo info, int version) {
        userInfos.put(info.getUserId(), info);
    }
}
