/*
 * Fetches room user profiles on background threads, reusing a local cache, then publishes each
 * result to RoomManager and the event bus. start and startInstantly hand the request to
 * cachedPool, where enqueue or enqueueInstantly keeps at most one QueueTask per userId in tasks
 * under lock. Queued tasks run on the three-thread fixedPool and instant ones on cachedPool.
 * processTask reads the cache and falls back to an HTTP request when the entry is missing, too old
 * or of another version, then builds a UserInfo, removes its task and posts the result. Between
 * stages it stops if its task was cancelled or release emptied tasks.
 */
package com.app.hero.ui.live.kt

import com.mir.kcrypt.KCryptor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock

import kotlin.math.ceil
import kotlin.math.floor

import org.json.JSONObject

import p5.UserBadge
import p5.UserInfo

import event.EventBus

import api.ApiEndpoint
import api.ApiUrls
import s3.HttpClient

import common.Codec
import common.JsonUtils
import common.Logger
import common.TimeUtils

import v4.RoomManager

class UserInfoQueue {

    /**
     * Guards tasks and the status and otherStr changes made by enqueue, enqueueInstantly,
     * processTask and removeTask.
     */
    private val lock = ReentrantLock()
    /**
     * Keyed by userId, so a later request for the same user is merged into the existing entry or
     * replaces it, never added beside it.
     */
    private val tasks: MutableMap<String, QueueTask> = LinkedHashMap()
    private val cachedPool: ExecutorService
    private val fixedPool: ExecutorService
    private val httpClient = HttpClient()
    private var cache = UserInfoCache()

    init {
        cachedPool = Executors.newCachedThreadPool()
        // Queued tasks run here, so at most three normal fetches run at once; instant tasks skip
        // this limit on cachedPool.
        fixedPool = Executors.newFixedThreadPool(3)
    }

    /**
     * Clearing tasks first makes each running processTask return at its next emptiness check;
     * shutdown rejects new submissions afterwards.
     */
    private fun shutdownAll() {
        lock.lock()
        tasks.clear()
        lock.unlock()
        cachedPool.shutdown()
        fixedPool.shutdown()
    }

    /**
     * A negative cacheSeconds leaves the cache's max age unchanged.
     */
    private fun syncServerTime() {
        val serverTime = TimeUtils.cacheSeconds()
        if (serverTime >= 0) cache.setMaxAge(serverTime)
    }

    /**
     * Marking the removed task -1 makes any runnable still holding it stop at its next status
     * check.
     */
    private fun removeTask(userId: String) {
        lock.lock()
        val task = tasks.remove(userId)
        if (task != null) task.status = -1
        lock.unlock()
    }

    /**
     * Calls with an empty id are ignored; the lock is taken later on cachedPool, so the caller
     * never waits on it.
     */
    fun start(userId: String, roomId: String, version: Int, otherStr: String?) {
        if (userId.isNotEmpty() && roomId.isNotEmpty()) {
            Logger.e("HouserUserInfoQueue start $userId $otherStr")
            cachedPool.execute { enqueue(otherStr, userId, roomId, version) }
        }
    }

    fun startInstantly(userId: String, roomId: String, version: Int, otherStr: String?) {
        if (userId.isNotEmpty() && roomId.isNotEmpty()) {
            Logger.e("HouserUserInfoQueue start Instantly $userId $otherStr")
            cachedPool.execute { enqueueInstantly(otherStr, userId, roomId, version) }
        }
    }

    private fun enqueue(otherStr: String?, userId: String, roomId: String, version: Int) {
        lock.lock()
        // Unlocked also when a released queue's pool refuses the task.
        try {
            val value = otherStr ?: ""
            val task = tasks[userId]
            // The first request for a user creates a pending task (status 0) and submits it to
            // fixedPool.
            if (task == null) {
                val newTask = QueueTask().apply {
                    this.userId = userId
                    this.roomId = roomId
                    this.otherStr = value
                    this.version = version
                }
                tasks[userId] = newTask
                fixedPool.execute(createTaskRunnable(newTask))
            } else {
                // Later requests only append their tag when it is not already contained; e.g.
                // otherStr "|A|" plus "|B|" gives "|A||B|", and a second "|A|" changes nothing.
                if (value.isNotEmpty() && !task.otherStr.contains(value)) {
                    val newOtherStr = task.otherStr + value
                    task.otherStr = newOtherStr
                }
            }
        } finally {
            lock.unlock()
        }
    }

    private fun enqueueInstantly(otherStr: String?, userId: String, roomId: String, version: Int) {
        lock.lock()
        // Unlocked also when a released queue's pool refuses the task.
        try {
            var value = otherStr ?: ""
            // -1 here means a new immediate task must be created; 0 means an already running task
            // takes the tag.
            var currentStatus = 0

            val task = tasks[userId]
            if (task != null) {
                // A running task will publish its own result, so the tag is merged into it instead
                // of starting another fetch.
                if (task.status == 1) {
                    if (value.isNotEmpty() && !task.otherStr.contains(value)) {
                        val newOtherStr = task.otherStr + value
                        task.otherStr = newOtherStr
                    }
                } else {
                    // A queued task that has not started yet is cancelled and replaced by an immediate one
                    task.status = -1
                    tasks.remove(userId)
                    // The cancelled task's tags carry over to the replacement; e.g. pending "|A|"
                    // plus "|B|" starts a task with "|A||B|".
                    value = task.otherStr + value
                    currentStatus = -1
                }
            } else {
                currentStatus = -1
            }

            if (currentStatus == -1) {
                val newTask = QueueTask().apply {
                    this.userId = userId
                    this.roomId = roomId
                    this.otherStr = value
                    // Starting at 1 means processTask skips the pending-to-running step for this
                    // task.
                    this.status = 1
                    this.version = version
                }
                tasks[userId] = newTask
                cachedPool.execute(createTaskRunnable(newTask))
            }
        } finally {
            lock.unlock()
        }
    }

    private fun createTaskRunnable(task: QueueTask): Runnable {
        return Runnable { processTask(task) }
    }

    private fun processTask(task: QueueTask) {
        lock.lock()
        // Only a pending task moves to running; one cancelled before its turn keeps -1 and returns
        // on the next line.
        if (task.status == 0) {
            task.status = 1
        }
        lock.unlock()

        if (task.status == -1 || tasks.isEmpty()) return

        var cachedBytes: ByteArray? = null
        var cachedInfo: JSONObject? = null
        var useHttp = false

        // The following steps read the bytes, JSON and refresh decision that this callback stores.
        cache.read(task.userId) { bytes, _, expTime ->
            cachedBytes = bytes
            useHttp = (bytes == null)
            if (!useHttp) {
                // A negative cacheSeconds skips the age check; otherwise the entry is refreshed
                // once more than that many seconds have passed since expTime, e.g. expTime 1000,
                // cacheSeconds 300 and now 1400 give remain 400, so HTTP is used.
                val diff = TimeUtils.cacheSeconds().toDouble()
                if (diff >= 0) {
                    val nowSec = System.currentTimeMillis() / 1000
                    val now = floor(nowSec.toDouble())
                    val remain = now - expTime
                    if (remain > diff) {
                        useHttp = true
                    }
                }
            }

            if (!useHttp && bytes != null) {
                val decryptData = if (KCryptor.isEncrypted(bytes)) KCryptor.decrypt(bytes) else bytes
                try {
                    if (decryptData != null) {
                        val jsonStr = String(decryptData, Charsets.UTF_8)
                        val json = JSONObject(jsonStr)
                        cachedInfo = json
                        // Version -1000 skips the check; otherwise a missing or different "l"
                        // forces a refresh, while cachedInfo keeps the cached JSON in case the
                        // request fails.
                        if (task.version != -1000) {
                            if (json.isNull("l") || JsonUtils.getInt(json, "l") != task.version) {
                                useHttp = true
                            }
                        }
                    } else {
                        useHttp = true
                    }
                } catch (e: Exception) {
                    useHttp = true
                    e.printStackTrace()
                }
            }
        }

        if (task.status == -1 || tasks.isEmpty()) return

        // If the request below fails, a cachedInfo taken from a version-mismatched entry is still
        // used.
        if (cachedInfo == null || useHttp) {
            var httpData: ByteArray? = null
            Logger.e("HouserUserInfoQueue task go http ${task.userId}")
            try {
                Logger.e("UserInfoQueue go http ${task.userId}")
                val url = ApiUrls.getUrl(ApiEndpoint.GET_KTV_ROOM_USER_BASE_INFO)
                val params = "a=${task.userId}&b=${task.roomId}"
                httpData = httpClient.post(url, Codec.encode(params))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (httpData != null) {
                val decryptData = if (KCryptor.isEncrypted(httpData)) KCryptor.decrypt(httpData) else httpData
                if (decryptData != null) {
                    try {
                        val jsonStr = String(decryptData, Charsets.UTF_8)
                        val json = JSONObject(jsonStr)
                        // Only a response whose "o" is 0 is cached and used; the raw bytes are
                        // stored, encrypted if they arrived so, with the current time in seconds.
                        if (!json.isNull("o") && JsonUtils.getInt(json, "o") == 0) {
                            val nowSec = System.currentTimeMillis() / 1000
                            val expTimeSec = ceil(nowSec.toDouble())
                            cache.write(task.userId, httpData, 0, expTimeSec)
                            cachedInfo = json
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Reached when the cache entry was skipped for age and the refresh failed, so its
            // older data is still parsed and shown.
            if (cachedInfo == null && cachedBytes != null) {
                val decryptData = if (KCryptor.isEncrypted(cachedBytes!!)) KCryptor.decrypt(cachedBytes!!) else cachedBytes
                if (decryptData != null) {
                    try {
                        val jsonStr = String(decryptData, Charsets.UTF_8)
                        cachedInfo = JSONObject(jsonStr)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        if (task.status == -1 || tasks.isEmpty()) return

        // Fields come from the JSON keys a to l; an empty head URL becomes a single space.
        var userInfo: UserInfo? = null
        if (cachedInfo != null) {
            val info = cachedInfo!!
            val user = UserInfo().apply {
                setUserId(JsonUtils.getString(info, "a"))
                setNickname(JsonUtils.getString(info, "b"))
                setHeadUrl(JsonUtils.getString(info, "c") ?: " ")
                if (headUrl.isEmpty()) setHeadUrl(" ")
                setGender(JsonUtils.getInt(info, "d"))
                level = JsonUtils.getInt(info, "e")
                avatarFrameUrl = JsonUtils.getString(info, "f")
                avatarFrameType = JsonUtils.getInt(info, "g")
                avatarFrameUrl?.let { loadAvatarFrame(it) }

                setSignature(JsonUtils.getString(info, "j"))
                setCity(JsonUtils.getString(info, "k"))
                setMedalId(JsonUtils.getString(info, "h"))
                setMedalUrl(JsonUtils.getString(info, "i"))

                val ivCode = getMedalId()
                // A badge is set only when both medal id and medal URL are non-empty.
                if (ivCode != null && ivCode.isNotEmpty()) {
                    val ivDisp = getMedalUrl()
                    if (ivDisp != null && ivDisp.isNotEmpty()) {
                        setBadge(UserBadge(getMedalId(), "", getMedalUrl(), false))
                    }
                }

                // The "-1" placeholder is overwritten by the room helper's honor name, which is
                // null when RoomManager or its helper is absent.
                setHonorName("-1")
                val honorName = RoomManager.getInstance()?.getRoomHelper()?.getHonorName(getUserId())
                setHonorName(honorName)

                val ver = JsonUtils.getInt(info, "l")
                // Equal versions give infoVersion -1000; e.g. requested 5 and received 5 gives
                // -1000, received 6 gives 6. task.version then holds the received value.
                infoVersion = if (task.version == ver) -1000 else ver
                task.version = ver
            }
            userInfo = user
        }

        if (task.status == -1 || tasks.isEmpty()) return

        // Removing the task before publishing means a later request for this user starts a new
        // fetch instead of merging into finished work.
        removeTask(task.userId)

        if (userInfo != null) {
            Logger.e("HouserUserInfoQueue task end ${task.userId}, ${task.otherStr}")
            RoomManager.getInstance().updateUserInfo(userInfo, userInfo.infoVersion)
            task.userInfo = userInfo
            // Subscribers receive the task itself, carrying userInfo and the merged otherStr.
            EventBus.getDefault().post("LIVEKTVUPDATEUSERINFONOCATION", task)
        }
    }

    /**
     * Only the cache is touched; a queued or running task for this user keeps going.
     */
    fun evictUser(userId: String) {
        cache.remove(userId)
    }

    /**
     * Each key starts and ends with '|', so when such strings are joined into one otherStr the
     * contains check in enqueue matches whole keys.
     */
    companion object Keys {
        private var instance: UserInfoQueue? = null

        fun carListKey() = "|KtvCarListUserInfo|"

        fun chorusListKey(songId: Long) = "|KtvChorusListUserInfo${songId}|"

        fun chorusUserKey(songId: Long, info: String) = "|KtvChorusUserInfo?$songId&$info|"

        /**
         * Non-positive ids give the bare key; e.g. 42 gives "|KtvDeleteUserInfo?42|".
         */
        fun deleteUserKey(userId: Long): String {
            return if (userId > 0) {
                "|KtvDeleteUserInfo?$userId|"
            } else {
                "|KtvDeleteUserInfo|"
            }
        }

        fun friendsListKey() = "|KtvFriendsListUserInfo|"

        fun honorListKey(songId: Long): String {
            // A non-positive songId falls back to the current room id; e.g. 0 in room 88 gives
            // "|KtvHonorListUserInfo88|".
            val finalId = if (songId <= 0) RoomManager.getInstance().getRoomId() else songId
            return "|KtvHonorListUserInfo${finalId}|"
        }

        fun honorUserKey(songId: Long) = "|KtvHonorUserInfo?$songId|"

        fun lmListKey(): String = "|KtvLmListUserInfo${RoomManager.getInstance().getRoomId()}|"

        fun lmUserKey(): String = "|KtvLmUserInfo${RoomManager.getInstance().getRoomId()}|"

        fun privateChatKey() = "|KtvPrivateChatUserInfo|"

        fun sendGiftKey(): String = "|KtvSendGiftUserInfo${RoomManager.getInstance().getRoomId()}|"

        fun updateUserKey() = "|KtvUpdateUserInfo|"

        /**
         * Synchronized so concurrent first calls create one instance; the cache max age is synced
         * only when an instance is created.
         */
        @Synchronized
        fun getOrCreate(): UserInfoQueue {
            if (instance == null) {
                instance = UserInfoQueue()
                instance?.let { it.syncServerTime() }
            }
            return instance!!
        }

        /**
         * After this, getOrCreate builds a fresh queue with new pools and an empty task map.
         */
        fun release() {
            instance?.let { it.shutdownAll() }
            instance = null
        }
    }
}
