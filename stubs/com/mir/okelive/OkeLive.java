package com.mir.okelive;

import android.content.Context;

import com.mir.mp3code.ChannelStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the live-room SDK: each room is kept in memory in this JVM, keyed by room id. A
 * client enters a room as a member; messages, the one shared song queue and the mic links of its
 * songs go to the room's members through their listeners, as the SDK's server would send them.
 * There is no audio device: the audio settings keep their values, the player plays from its start
 * call to the song's end on the device's clock.
 */
public class OkeLive {
    /** What enter answers for a room id or user id that can't be. */
    public static final int ERROR_INVALID = -1;

    private static final Map<Integer, Room> rooms = new HashMap<>();

    private static class Room {
        final List<OkeLive> members = new ArrayList<>();
        final List<QueueSong> queue = new ArrayList<>();
        long nextIid = 1;
        boolean singing;
    }

    private interface Call {
        void to(OkeLiveListener listener);
    }

    private OkeLiveListener listener;
    private OkePlayerListener playerListener;
    private Room room;
    private QueueUser user;
    private boolean host;

    private String url;
    private float heartbeatTime;
    private float kStartBufTime;
    private boolean useLeadSong;
    private float volumeScale = 1f;
    private float reverbGain;
    private float amationVolume = 1f;
    private int key;
    private boolean highDefinition;
    private boolean leadSongPublic;
    private float recordVolume = 1f;
    private float leadSongVolume = 1f;
    private boolean phoneMonitorOn;
    private float acommpanyVolume = 1f;
    private float listenerVolume = 1f;
    private float sysVolume = 1f;
    private boolean isMute;
    private String leadSongFilePath;
    private float duration;
    /** When the player started, on the device's uptime clock; -1 while it doesn't play. */
    private long playedAt = -1;
    private float startSingTime;

    private OkeLive(OkeLiveListener listener) {
        this.listener = listener;
    }

    public static OkeLive createOkeLive(OkeLiveListener listener, Context context) {
        return new OkeLive(listener);
    }

    // --- room ---

    /** Joins the room; 0 on success, ERROR_INVALID (also sent to onFailed) for a bad room or user. */
    public int enter(int roomId, long userId, byte[] userData, long isHost) {
        if (roomId <= 0 || userId <= 0) {
            listener.onFailed(ERROR_INVALID, "invalid room " + roomId + " or user " + userId);
            return ERROR_INVALID;
        }
        synchronized (rooms) {
            exit();
            room = rooms.computeIfAbsent(roomId, id -> new Room());
            user = new QueueUser(userId, userData, 0);
            host = isHost != 0;
            room.members.add(this);
            listener.onEnterSuccess();
            others(l -> l.onUserEnter(user));
            all(l -> l.onUserListChanged(users()));
            QueueSong[] songs = room.queue.toArray(new QueueSong[0]);
            listener.onSongListChanged(songs);
        }
        return 0;
    }

    /** Leaves the room; the others see the member go. */
    public void exit() {
        synchronized (rooms) {
            if (room == null) return;
            others(l -> l.onUserExit(user));
            room.members.remove(this);
            QueueUser[] users = users();
            all(l -> l.onUserListChanged(users));
            room = null;
        }
    }

    public void release() {
        exit();
        playerListener = null;
    }

    /** The room's host removes a member; everyone, the removed member too, is told. */
    public void deleteUser(long userId) {
        synchronized (rooms) {
            if (room == null || !host) return;
            for (OkeLive member : new ArrayList<>(room.members)) {
                if (member.user.userId != userId) continue;
                QueueUser deleted = member.user;
                all(l -> l.onDeleteUser(deleted, user));
                room.members.remove(member);
                member.room = null;
                QueueUser[] users = users();
                all(l -> l.onUserListChanged(users));
            }
        }
    }

    /** Sends to every other member, or only to the targets. */
    public void sendMsg(byte[] msg, long[] targets) {
        synchronized (rooms) {
            if (room == null) return;
            for (OkeLive member : new ArrayList<>(room.members)) {
                if (member == this) continue;
                if (targets != null && !contains(targets, member.user.userId)) continue;
                member.listener.onRecvMsg(msg, user);
            }
        }
    }

    public void shareLyric(byte[] lyric) {
        synchronized (rooms) {
            if (room != null) others(l -> l.onRecvLyric(lyric));
        }
    }

    // --- song queue ---

    /** Orders a song; when nothing is being sung it starts at once. */
    public void addSong2(byte[] songData, int code, byte maxLmCount, byte playFlag) {
        synchronized (rooms) {
            if (room == null) return;
            QueueSong song = new QueueSong(room.nextIid++, user.userId, songData, maxLmCount);
            room.queue.add(song);
            int index = room.queue.size() - 1;
            all(l -> l.onSongAdd(song, index, false));
            listChanged();
            if (!room.singing) startFirst();
        }
    }

    public void delSong(long iid) {
        synchronized (rooms) {
            QueueSong song = find(iid);
            if (song == null) return;
            boolean current = room.singing && room.queue.get(0) == song;
            room.queue.remove(song);
            all(l -> l.onDeleteSong(song, user));
            listChanged();
            if (current) {
                room.singing = false;
                startFirst();
            }
        }
    }

    /** Moves a waiting song to the index (the song being sung stays first). */
    public void moveSong(long iid, long index) {
        synchronized (rooms) {
            QueueSong song = find(iid);
            if (song == null) return;
            int first = room.singing ? 1 : 0;
            int target = (int) Math.max(first, Math.min(index, room.queue.size() - 1));
            room.queue.remove(song);
            room.queue.add(target, song);
            all(l -> l.onMoveSong(iid, user.userId, target));
            listChanged();
        }
    }

    /** Boosts a waiting song by count votes; it moves ahead of the waiting songs with fewer. */
    public void prioritySong(long iid, long section, boolean honor, int count) {
        synchronized (rooms) {
            QueueSong song = find(iid);
            if (song == null || (room.singing && room.queue.get(0) == song)) return;
            song.votes += count;
            song.prioirtyUsers = append(song.prioirtyUsers, user.userId);
            room.queue.remove(song);
            int index = room.singing ? 1 : 0;
            while (index < room.queue.size() && room.queue.get(index).votes >= song.votes) index++;
            room.queue.add(index, song);
            int position = index;
            all(l -> l.onPrioritySong(iid, user.userId, position, song.votes));
            listChanged();
        }
    }

    /** The host passes the song being sung; the next one starts. */
    public void nextSong() {
        endCurrent(song -> all(l -> l.onNextSong(song, user)));
    }

    public void stopSing() {
        endCurrent(song -> all(l -> l.onStopSing(song)));
    }

    public void giveupSing() {
        endCurrent(song -> all(l -> l.onGiveupSing(song)));
    }

    public void startSing() {
        play();
    }

    public void startHostSing() {
        play();
    }

    public void startMainQCSing() {
        play();
    }

    // --- mic link ---

    public void reqLm(long iid) {
        synchronized (rooms) {
            QueueSong song = find(iid);
            if (song == null || contains(song.reqLmUsers, user.userId)) return;
            song.reqLmUsers = append(song.reqLmUsers, user.userId);
            all(l -> l.onReqLm(song, user));
        }
    }

    /** Links a user to the song; a full link or a switched-off song takes nobody. */
    public void acceptLm(long iid, long userId) {
        synchronized (rooms) {
            QueueSong song = find(iid);
            QueueUser linked = member(userId);
            if (song == null || linked == null || !song.lmSwitch || song.lmUsers.length >= song.maxLmCount) return;
            song.reqLmUsers = remove(song.reqLmUsers, userId);
            song.lmUsers = append(song.lmUsers, userId);
            all(l -> l.onAcceptLm(song, linked, user));
        }
    }

    public void exitLm(long iid, long userId, boolean byOther) {
        synchronized (rooms) {
            QueueSong song = find(iid);
            QueueUser linked = member(userId);
            if (song == null || linked == null) return;
            song.reqLmUsers = remove(song.reqLmUsers, userId);
            song.lmUsers = remove(song.lmUsers, userId);
            all(l -> l.onExitLm(song, linked, byOther ? user : linked));
        }
    }

    public void setLmSwitch(long iid, int level, boolean on) {
        synchronized (rooms) {
            QueueSong song = find(iid);
            if (song == null) return;
            song.lmSwitch = on;
            all(l -> l.onLmSwitch(song, user));
        }
    }

    /** Turns the mic on or off for one user linked to the song being sung, or for all with user id 0. */
    public void lmAllMicMute(boolean on, long userId) {
        synchronized (rooms) {
            if (room == null || !room.singing) return;
            QueueUser target = userId == 0 ? null : member(userId);
            if (userId != 0 && (target == null || !contains(room.queue.get(0).lmUsers, userId))) return;
            all(l -> l.onLmAllMicMute(user, target, on, userId == 0));
        }
    }

    // --- player ---

    public void setOkePlayerListener(OkePlayerListener listener) {
        playerListener = listener;
    }

    public void startOkePlayer(Object key, ChannelStrategy channel, Object externalState, float startTime) {
        startSingTime = startTime;
        play();
    }

    public float getStartSingTime() { return startSingTime; }
    public float getDuration() { return duration; }
    /** Seconds into the song: from the start time on, while it plays. */
    public float getPosition() {
        return playedAt < 0 ? 0 : startSingTime + (android.os.SystemClock.uptimeMillis() - playedAt) / 1000f;
    }

    // --- settings and audio ---

    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }
    public void setHeartbeatTime(float seconds) { heartbeatTime = seconds; }
    public float getHeartbeatTime() { return heartbeatTime; }
    public void setKStartBufTime(float seconds) { kStartBufTime = seconds; }
    public float getKStartBufTime() { return kStartBufTime; }
    public boolean getUseLeadSong() { return useLeadSong; }
    public void setUseLeadSong(boolean on) { useLeadSong = on; }
    public float getVolumeScale() { return volumeScale; }
    public void setVolumeScale(float value) { volumeScale = value; }
    public float getReverbGain() { return reverbGain; }
    public void setReverbGain(float value) { reverbGain = value; }
    public float getAmationVolume() { return amationVolume; }
    public void setAmationVolume(float value) { amationVolume = value; }
    public int getKey() { return key; }
    public void setKey(int value) { key = value; }
    public boolean getHighDefinition() { return highDefinition; }
    public void setHighDefinition(boolean on) { highDefinition = on; }
    public boolean getLeadSongPublic() { return leadSongPublic; }
    public void setLeadSongPublic(boolean on) { leadSongPublic = on; }
    public float getRecordVolume() { return recordVolume; }
    public void setRecordVolume(float value) { recordVolume = value; }
    public float getLeadSongVolume() { return leadSongVolume; }
    public void setLeadSongVolume(float value) { leadSongVolume = value; }
    public boolean getPhoneMonitorOn() { return phoneMonitorOn; }
    public void setPhoneMonitorOn(boolean on) { phoneMonitorOn = on; }
    public float getAcommpanyVolume() { return acommpanyVolume; }
    public void setAcommpanyVolume(float value) { acommpanyVolume = value; }
    public float getListenerVolume() { return listenerVolume; }
    public void setListenerVolume(float value) { listenerVolume = value; }
    public float getSysVolume() { return sysVolume; }
    public void setSysVolume(float value) { sysVolume = value; }
    public boolean getIsMute() { return isMute; }
    public void setIsMute(boolean mute) { isMute = mute; }
    public String getLeadSongFilePath() { return leadSongFilePath; }
    public void setLeadSongFilePath(String path, int type) { leadSongFilePath = path; }

    // --- inside the room ---

    private void play() {
        playedAt = android.os.SystemClock.uptimeMillis();
        if (playerListener != null) playerListener.onOkePlayerStateChange(OkePlayerState.Play);
    }

    private void endCurrent(java.util.function.Consumer<QueueSong> notice) {
        synchronized (rooms) {
            if (room == null || !room.singing) return;
            QueueSong song = room.queue.remove(0);
            room.singing = false;
            for (OkeLive member : room.members) {
                member.playedAt = -1;
                if (member.playerListener != null) member.playerListener.onOkePlayerStateChange(OkePlayerState.Close);
            }
            notice.accept(song);
            listChanged();
            startFirst();
        }
    }

    private void startFirst() {
        if (room.queue.isEmpty()) return;
        room.singing = true;
        QueueSong song = room.queue.get(0);
        all(l -> l.onStartSing(song));
    }

    private void listChanged() {
        QueueSong[] songs = room.queue.toArray(new QueueSong[0]);
        all(l -> l.onSongListChanged(songs));
    }

    private QueueSong find(long iid) {
        if (room == null) return null;
        for (QueueSong song : room.queue) if (song.iid == iid) return song;
        return null;
    }

    private QueueUser member(long userId) {
        for (OkeLive member : room.members) if (member.user.userId == userId) return member.user;
        return null;
    }

    private QueueUser[] users() {
        QueueUser[] users = new QueueUser[room.members.size()];
        for (int i = 0; i < users.length; i++) users[i] = room.members.get(i).user;
        return users;
    }

    private void all(Call call) {
        for (OkeLive member : new ArrayList<>(room.members)) call.to(member.listener);
    }

    private void others(Call call) {
        for (OkeLive member : new ArrayList<>(room.members)) if (member != this) call.to(member.listener);
    }

    private static boolean contains(long[] ids, long id) {
        for (long each : ids) if (each == id) return true;
        return false;
    }

    private static long[] append(long[] ids, long id) {
        long[] result = java.util.Arrays.copyOf(ids, ids.length + 1);
        result[ids.length] = id;
        return result;
    }

    private static long[] remove(long[] ids, long id) {
        return java.util.Arrays.stream(ids).filter(each -> each != id).toArray();
    }
}
