/*
 * Keeps one record per user id both in a concurrent map and in its own file under user_info in the
 * cache folder. write fills both and remove clears both. read serves the map, and falls back to
 * the file when the map has nothing or, once setMaxAge has set zero or more, when the held record
 * is older than that.
 */
package com.app.hero.ui.live.kt

import com.app.hero.ui.context.HeroApplication
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Room users' base info as the backend sent it, each with a flag and the time it was written (in
 * seconds): in memory, and on disk under the app's cache folder. A memory entry older than the max
 * age is read again from disk; a negative max age keeps it.
 */
class UserInfoCache {
    private class Entry(val bytes: ByteArray, val flag: Int, val time: Double)

    private val memory = ConcurrentHashMap<String, Entry>()
    private var maxAge = -1

    private fun file(userId: String) = File(HeroApplication.getInstance().cacheDir, "user_info/$userId")

    fun setMaxAge(seconds: Int) {
        maxAge = seconds
    }

    fun read(userId: String, callback: (ByteArray?, Int, Double) -> Unit) {
        var entry = memory[userId]
        // With a max age of 60 and a record written at 1000.0, reading at 1061.0 gives an age of
        // 61, so the file is read again.
        if (entry == null || (maxAge >= 0 && System.currentTimeMillis() / 1000.0 - entry.time > maxAge)) {
            entry = load(userId)?.also { memory[userId] = it }
        }
        callback(entry?.bytes, entry?.flag ?: 0, entry?.time ?: 0.0)
    }

    fun write(userId: String, bytes: ByteArray, flag: Int, time: Double) {
        memory[userId] = Entry(bytes, flag, time)
        val file = file(userId)
        file.parentFile?.mkdirs()
        DataOutputStream(file.outputStream()).use {
            it.writeDouble(time)
            it.writeInt(flag)
            it.write(bytes)
        }
    }

    fun remove(userId: String) {
        memory.remove(userId)
        file(userId).delete()
    }

    /**
     * Fields are read in the order write puts them: the double time, then the int flag, then the
     * rest of the file as bytes.
     */
    private fun load(userId: String): Entry? = file(userId).takeIf { it.exists() }?.let { file ->
        DataInputStream(file.inputStream()).use { Entry(time = it.readDouble(), flag = it.readInt(), bytes = it.readBytes()) }
    }
}
