/*
 * Small checks on users, text ids, covers and rooms, plus a top-level property that registers a
 * Live provider.
 */
package com.app.hero.model

import live.setLiveProvider

fun Iterable<UserIdentity>.containsUser(userId: Long): Boolean = any { it.uid == userId }
/**
 * True only if label parses as a Long above 0; a null receiver or label gives false.
 */
fun TextInfo?.hasValidId(): Boolean = this?.label?.toLongOrNull()?.let { it > 0 } ?: false
/**
 * A cover with code 3 yields "-1"; any other code yields its URL.
 */
fun CoverSource.getSafeCode(): String = if (code == 3) "-1" else url

fun RoomIdProvider.hasRoom(): Boolean = roomId > 0


private val initialized = setLiveProvider { Live.create(0) }
