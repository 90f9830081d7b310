package com.mir.okelive;

/** Stand-in for the live-room SDK: a member of a room, with the user data it entered with. */
public class QueueUser {
    public final long userId;
    public final byte[] userData;
    public final int version;
    public final boolean haveCar;

    public QueueUser(long userId, byte[] userData, int version) {
        this.userId = userId;
        this.userData = userData;
        this.version = version;
        this.haveCar = false;
    }

    public long getUserId() { return userId; }
    public byte[] getUserData() { return userData; }
    public int getVersion() { return version; }
    public boolean getHaveCar() { return haveCar; }
}
