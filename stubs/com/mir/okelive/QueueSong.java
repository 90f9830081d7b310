package com.mir.okelive;

/**
 * Stand-in for the live-room SDK: a song of a room's queue, with its singer, its data, its mic-link
 * switch and size, the users linked to it and asking to link, and the users who boosted it.
 */
public class QueueSong {
    public final long iid;
    public final long userId;
    public final byte[] songData;
    public boolean lmSwitch;
    public final byte maxLmCount;
    public long[] lmUsers = new long[0];
    public long[] reqLmUsers = new long[0];
    public long[] prioirtyUsers = new long[0];
    public short votes;

    public QueueSong(long iid, long userId, byte[] songData, byte maxLmCount) {
        this.iid = iid;
        this.userId = userId;
        this.songData = songData;
        this.maxLmCount = maxLmCount;
    }

    public long getIid() { return iid; }
    public long getUserId() { return userId; }
    public byte[] getSongData() { return songData; }
    public boolean getLmSwitch() { return lmSwitch; }
    public byte getMaxLmCount() { return maxLmCount; }
    public long[] getLmUsers() { return lmUsers; }
    public long[] getReqLmUsers() { return reqLmUsers; }
    public long[] getPrioirtyUsers() { return prioirtyUsers; }
}
