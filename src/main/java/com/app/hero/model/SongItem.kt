/*
 * Combines song, backup, display and LV info into one type.
 */
package com.app.hero.model

interface SongItem : Song, BackupInfo, SongDisplayInfo, LVSongInfo
