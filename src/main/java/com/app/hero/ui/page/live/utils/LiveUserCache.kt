/*
 * Keeps live-room user profiles in three tiers: a 100-entry in-memory LruCache, rows in LiveDao,
 * and a remote fetch through the repository. Lookups try memory first. They then try a stored
 * UserCacheEntry whose age is checked against cacheDurationNanos, and only after that fetch
 * remotely. Decoded and fetched users are put back into memory. Fetched data is appended to
 * userListFlow, which the collector started in init writes to the database after 500 ms without
 * new appends. Concurrent requests for one id share a single Deferred through pendingFetches, and
 * the freshness window stays zero until updateCacheDuration runs.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import android.util.LruCache
import com.app.hero.model.Track
import com.app.hero.model.getGson
import com.app.hero.model.hasValidId
import com.app.hero.model.toJsonString
import com.app.hero.ui.R
import com.mir.okelive.QueueUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import m1.awaitWithCancel
import m1.launchJob
import logging.LiveLog
import t1.compress
import t1.decompress
import t1.logDebug
import t1.logError
import t1.logInfo
import v1.LiveDao
import w1.LiveUserRequest
import w1.UserCacheEntry
import java.util.concurrent.TimeUnit

class LiveUserCache(
    private val repository: RoomUserInfoRepo,
    private val coroutineScope: CoroutineScope,
    private val liveDao: LiveDao,
    private val resources: Resources
) {
    // 内存缓存：避免频繁读取数据库
    private val recentCache = LruCache<Long, RoomUser>(100)

    // 正在进行中的请求
    // key: userId, value: 远程请求返回的对象
    private val pendingFetches by lazy { mutableMapOf<Long, Deferred<RoomUser?>>() }

    /**
     * Read on first use only, so Resources is not touched until a placeholder user is first built.
     */
    private val defNickName by lazy {
        resources.getString(R.string.user_information_loading)
    }

    // 缓存有效时长（纳秒）
    private var cacheDurationNanos: Long = 0
    /**
     * Each appendUserData adds to this list rather than replacing it, so each debounced save
     * receives every entry appended so far.
     */
    private val userListFlow = MutableStateFlow<List<UserCacheEntry>>(emptyList())

    /**
     * Inflates the compressed JSON, parses it with Gson and forces uid to the given id, so any id
     * inside the payload is ignored. A successful parse also warms recentCache, and any
     * decompression or parse exception is logged and becomes null.
     */
    private fun parseCachedUser(userData: ByteArray, id: Long): RoomUser? {
        return try {
            val user: RoomUser = getGson().fromJson(userData.decompress(), RoomUser::class.java)
            user.copy(uid = id).also {
                recentCache.put(id, it)
            }
        } catch (e: Exception) {
            LiveLog.logError(e) { "toRoomUser" }
            null
        }
    }

    private fun decodeUserData(user: QueueUser): RoomUser? {
        val userData = user.userData
        return if (userData != null) parseCachedUser(userData, user.userId) else null
    }

    // 是否带有有效的车辆信息：1 有，0 无
    private val Track.vehicle: Int
        get() = if (hasValidId()) 1 else 0

    // 根据缓存条目加载用户，过期或解析失败时从数据库删除
    private suspend fun loadUserWithCache(data: UserCacheEntry): RoomUser? {
        val currentTime = System.nanoTime() // 时间为纳秒
        // An entry is fresh when its age is no more than the window. With a 60 s window, an entry
        // written 30 s ago (age 30e9 ns) is parsed, and one written 90 s ago is deleted. While
        // cacheDurationNanos is still zero, any positive age counts as expired.
        if (cacheDurationNanos >= currentTime - data.time) {
            val user = parseCachedUser(data.userData, data.userId)
            if (user == null) {
                // A fresh row that cannot be parsed is removed too, so later lookups do not retry
                // it.
                liveDao.deleteUsers(data.userId)
            }
            return user
        } else {
            liveDao.deleteUsers(data.userId)
        }
        return null
    }

    /**
     * Stamped with System.nanoTime, the same clock that loadUserWithCache measures age against.
     */
    private fun appendUserData(id: Long, userData: ByteArray, version: Int) {
        userListFlow.update {
            it + UserCacheEntry(
                userId = id,
                cacheVersion = version,
                userData = userData.compress(),
                time = System.nanoTime()
            )
        }
    }

    private fun fetchUserDataAsync(id: Long, scope: CoroutineScope): Deferred<RoomUser?> {
        // 检查是否有相同的请求正在执行
        // The map is read and written under its lock, and a new fetch starts only once it is stored.
        return synchronized(pendingFetches) { pendingFetches[id] ?: scope.async(
            context = Dispatchers.IO, start = CoroutineStart.LAZY
        ) {
            // The body runs only after start(), so the map entry exists before the finally block
            // can remove it.
            try {
                // roomId is read when the fetch runs. A failed Result and a thrown exception both
                // end as null, so callers see a missing user rather than an error.
                repository.fetchRoomUserInfo(roomId, id).mapCatching { info: RoomUserInfoRepo.RemoteRoomUserInfo ->
                    LiveLog.logDebug { "QueueUser server id:${info.userId} - ver:${info.cacheVersion}" }
                    val user: RoomUser = info.toDomain()
                    // 保存到内存缓存
                    recentCache.put(id, user)

                    // 保存到数据库（防抖批量写入）
                    appendUserData(
                        id = id,
                        userData = user.toJsonString().toByteArray(),
                        version = info.cacheVersion
                    )

                    user
                }.getOrNull()
            } catch (e: Exception) {
                null
            } finally {
                LiveLog.logDebug { "fetchUserDataAsync finally $id" }
                // Cleared on success and on failure, so the next request for this id starts a new
                // fetch instead of reusing a finished Deferred.
                synchronized(pendingFetches) { pendingFetches.remove(id) }
            }

        }.also { pendingFetches[id] = it } }.also { it.start() }
    }

    init {
        // debounce waits until appends pause for 500 ms, and collectLatest cancels a save still
        // running when a newer list arrives, so a burst of fetches becomes one write.
        coroutineScope.launchJob {
            userListFlow
                .debounce(500) // 500毫秒防抖
                .collectLatest {
                    liveDao.saveEntries(it)
                }
        }
    }

    /**
     * Decoding also puts the user in recentCache. The stored row is then removed and re-synced
     * with the queue's version and flag.
     */
    suspend fun getLiveUser(user: QueueUser): RoomUser? {
        val userValue = decodeUserData(user) // 反序列化

        // 标志位非负时直接使用，否则根据用户数据推断
        val queueUserValues: Int = UserInfoCache.flagOf(user).takeIf { it >= 0 }?.toInt()
            ?: if (userValue.hasValidId()) 1 else 0

        // Queued for the debounced batch write, not written at once.
        user.userData?.also { appendUserData(user.userId, it, user.version) }

        deleteUser(user.userId)
        liveDao.syncUsers(
            LiveUserRequest(
                userId = user.userId,
                userInfoVersion = user.version,
                flags = queueUserValues
            )
        )

        return userValue
    }

    /**
     * Ids returned by insertUsers are cleared from memory and disk. The two launches below run on
     * coroutineScope, and this call does not wait for them.
     */
    suspend fun cacheUsers(array: Array<QueueUser>) {
        val userInfos = array.map {
            LiveUserRequest(it)
        }.toTypedArray()

        if (userInfos.isNotEmpty()) {
            val ids = liveDao.insertUsers(*userInfos)
            LiveLog.logInfo { "replaceUser expired: $ids" }

            clearCache(*ids.toLongArray(), disk = true)
        }


        // Every entry of one batch shares one timestamp, so the batch ages together. Users without
        // userData are skipped.
        coroutineScope.launch {
            val i = System.nanoTime() // 确认更新纳秒
            val list = array.mapNotNull { user -> user.userData?.let {
                LiveLog.logDebug { "QueueUser sdk id:${user.userId} - ver:${user.version}" }
                UserCacheEntry(
                    userId = user.userId,
                    cacheVersion = user.version,
                    userData = it.compress(),
                    time = i
                )
            } }
            if(list.isNotEmpty()) {
                liveDao.saveEntries(list = list)
            }
        }

        coroutineScope.launch {
            // 更新用户vehicleId
            val value = array.filter { it.userData?.isNotEmpty() == true && UserInfoCache.flagOf(it) < 0 }
            // Only users with a negative flag get a vehicle value from their decoded profile: 1
            // for a valid id, otherwise 0.
            value.forEach { queueUser ->
                val user = decodeUserData(queueUser)
                if (user != null) {
                    liveDao.updateUser(queueUser.userId, user.vehicle)
                }
            }
        }

    }

    // 带更新回调的获取方法
    suspend fun getUserWithUpdates(
        id: Long,
        scope: CoroutineScope = coroutineScope, // 扩展的协程作用域
        onUpdate: (Track) -> Unit
    ): Track {
        // 优先高速响应：同步尝试快速路径
        var result: Track? = recentCache.get(id) ?: liveDao.loadUser(id)?.let { loadUserWithCache(it) }

        // 无数据时使用默认值
        result = result ?: IncompleteLiveUser(RoomUser(id, defNickName))

        // 数据完整则直接返回
        if (!result.isIncomplete()) {
            // A complete user from memory or disk returns without any fetch, and onUpdate is not
            // called.
            return result
        }

        // 启动远程异步更新（不阻塞当前调用）
        scope.launch {
            // The fetch joins any one already pending for this id. onUpdate is called only if it
            // yields a user.
            fetchUserDataAsync(id, this)
                .awaitWithCancel { "JobCancellationException: GetLiveUser onUpdate" }
                ?.also(onUpdate)
        }

        // Returned before the fetch finishes, so the caller holds the placeholder until onUpdate
        // runs.
        return result
    }

    // 深度解析流程
    suspend fun getUserOrFetch(id: Long): RoomUser? {
        // 内存记录
        recentCache.get(id)?.let { return it }
        // "检查持久层"
        liveDao.loadUser(id)?.let {
            // A stale or unreadable row has already been deleted by loadUserWithCache, so the
            // remote fetch is the remaining source.
            val user = loadUserWithCache(it)
            if (user != null) return user
        }

        // 最终请求远程
        val asyncResult = fetchUserDataAsync(id, coroutineScope).awaitWithCancel {
            "JobCancellationException: GetLiveUser"
        }

        // 异步结果返回
        return asyncResult
    }

    // 本地获取方法
    suspend fun getUserOrDefault(
        id: Long,
        data: UserCacheEntry?,
    ): Track {
        // Never fetches remotely. The supplied entry is used only on a memory miss and goes
        // through the same age check.
        var result = recentCache.get(id)

        if (result == null && data != null) {
            result = loadUserWithCache(data)
        }

        return result ?: IncompleteLiveUser(
            RoomUser(
                uid = id,
                userName = defNickName,
            )
        )
    }

    // 检查 ids 是否已在数据库存在
    suspend fun existsUsers(vararg ids: Long): Boolean {
        // An empty id list counts as all present.
        if (ids.isEmpty()) return true

        return liveDao.hasUsers(*ids)
    }

    // 观察 ids 是否在数据库中存在
    fun observeUsers(vararg ids: Long): Flow<Boolean> {
        return liveDao.observeUsersExist(*ids)
    }

    suspend fun load(id: Long): RoomUser? = getUserOrFetch(id)

    suspend fun fetchUserData(id: Long, onUpdate: (Track) -> Unit): Track = getUserWithUpdates(id, onUpdate = onUpdate)

    /**
     * Memory only: disk keeps its false default, so database rows remain.
     */
    suspend fun evict(ids: LongArray) = clearCache(*ids)

    /** The user as memory holds it, without a fetch. */
    fun peekUser(id: Long): RoomUser? = recentCache.get(id)

    operator fun get(id: Long): Track? = peekUser(id)

    // 删除功能
    suspend fun deleteUser(id: Long) {
        liveDao.removeUser(id)
    }

    // 预加载方法
    fun prefetchUser(id: Long, scope: CoroutineScope) {
        // The Deferred is discarded. A later getUserOrFetch for this id joins the fetch while it
        // is still pending.
        fetchUserDataAsync(id, scope)
    }

    suspend fun clearCache(vararg ids: Long, disk: Boolean = false) {
        if (ids.isEmpty()) return
        LiveLog.logInfo { "clearCache disk: $disk, ${ids.joinToString()}" }
        ids.forEach { recentCache.remove(it) }

        if (disk) {
            liveDao.deleteUsers(*ids)
        }
    }

    suspend fun updateCacheDuration(uInfoCacheDur: Int) {
        // For example, 30 s becomes 30_000_000_000 ns. A zero or negative value skips the cutoff
        // step below.
        cacheDurationNanos = TimeUnit.SECONDS.toNanos(uInfoCacheDur.toLong())
        liveDao.loadAll()
        liveDao.removeExpired()
        // 批量清理过期缓存
        if (cacheDurationNanos > 0L) {
            val currentTime = System.nanoTime()
            // With a current time of 100e9 and a 30 s window, the cutoff passed is 70e9.
            val nanoTime = currentTime - cacheDurationNanos
            liveDao.delayNanos(nanoTime)
        }
        liveDao.refreshAll() // 刷新全部请求同步
    }

    /**
     * As a getter, it reads the current room on every fetch rather than one captured at
     * construction.
     */
    private val roomId: Int
        get() = LiveSessionFacade.getRoomId()

}
