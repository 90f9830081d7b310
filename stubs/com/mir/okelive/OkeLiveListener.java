package com.mir.okelive;

/** Stand-in for the live-room SDK: the room's callbacks, each doing nothing unless overridden. */
public interface OkeLiveListener {
    default void onEnterSuccess() {}
    default void onFailed(int code, String message) {}
    default void onDisConnected() {}
    default void onUserEnter(QueueUser user) {}
    default void onUserExit(QueueUser user) {}
    default void onUserListChanged(QueueUser[] users) {}
    default void onDeleteUser(QueueUser deleted, QueueUser by) {}
    default void onUpdateCacheUserInfo(long[] users) {}
    default void onRecvMsg(byte[] msg, QueueUser from) {}
    default void onRecvLyric(byte[] lyric) {}
    default void onSongAdd(QueueSong song, QueueUser user) {}
    default void onSongAdd(QueueSong song, int index, boolean isRestore) {}
    default void onSongListChanged(QueueSong[] songs) {}
    default void onDeleteSong(QueueSong song, QueueUser by) {}
    default void onMoveSong(QueueSong song, QueueUser by) {}
    default void onMoveSong(long iid, long userId, int index) {}
    default void onPrioritySong(QueueSong song, QueueUser by, int count) {}
    default void onPrioritySong(long iid, long userId, int index, short votes) {}
    default void onPriorityCountChanged(QueueSong song) {}
    default void onNextSong(QueueSong song, QueueUser by) {}
    default void onStartSing(QueueSong song) {}
    default void onStopSing(QueueSong song) {}
    default void onGiveupSing(QueueSong song) {}
    default void onRestoreSong(QueueSong song) {}
    default void onSpecifySing(QueueSong song) {}
    default void onSpecifySingTiemout(QueueSong song) {}
    default void onGetSongCount(short count) {}
    default void onReqLm(QueueSong song, QueueUser user) {}
    default void onAcceptLm(QueueSong song, QueueUser user, QueueUser by) {}
    default void onExitLm(QueueSong song, QueueUser user, QueueUser by) {}
    default void onLmSwitch(QueueSong song, QueueUser by) {}
    default void onLmAllMicMute(QueueUser by, QueueUser user, boolean on, boolean isAll) {}
    default void onLmAllOffline(QueueSong song, QueueUser user) {}
    default void onReqChorus(QueueSong song, QueueUser user) {}
    default void onAcceptChorus(QueueSong song, QueueUser user, QueueUser by) {}
    default void onExitChorus(QueueSong song, QueueUser user, QueueUser by) {}
    default void onHostModeSongAdd(QueueSong song, QueueUser user) {}
    default void onHostModeSongListChanged(QueueSong[] songs) {}
    default void onHostModeNextSong(QueueSong song, QueueUser user) {}
    default void onHostModeStartSing(QueueSong song) {}
    default void onHostModeStopSing(QueueSong song) {}
    default void onHostModeGiveupSing(QueueSong song) {}
    default void onHostModeSpecifySing(QueueSong song) {}
    default void onHostModeSpecifySingTiemout(QueueSong song) {}
    default int onHostMicGetSongDuration(QueueSong song) { return 0; }
    default boolean onGetSongModeIsSys(QueueSong song) { return false; }
    default String onGetSongFileName(QueueSong song) { return null; }
    default String onGetBgMusicFileNameCallBack(String bgId) { return null; }
    default void onBgMusicChangedEnd(String bgId) {}
    default String onPlayAmbientToneCallBack(int id) { return null; }
    default void onPlayAmbientEnd(int id) {}
    default void onPlayerStateChange(boolean isSing, int state) {}
    default void onReceiveOkPlayerState(int state, float time) {}
    default void onStramPlayerPlayTimeChanged(float time) {}
    default void onKeyChanged(byte key) {}
    default void onVoiceVolume(float volume, long time) {}
    default void onRecordIsOpend() {}
    default void on16kBufOut(byte[] buf, int len) {}
    default void onGameDataCallBack(byte[] data) {}
}
