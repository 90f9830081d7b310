/*
 * Tests the user info queue against a local backend that knows a single user, 7, at version 2.
 * Answers come back through the EventBus under one event name and are collected in a blocking
 * queue, so each lookup waits for its own answer. The backend's request count shows whether an
 * answer came from the network, the queue's memory or its disk copy. After each test the singleton
 * queue is released and the backend closed.
 */
package com.app.hero.ui.live.kt

import backend.BackendServer
import event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

@RunWith(RobolectricTestRunner::class)
class UserInfoQueueTest {
    private val backend = BackendServer("1.0.0", listOf(BackendServer.User(7, "Ann", "a.png", level = 4, version = 2)))
    private val answers = LinkedBlockingQueue<QueueTask>()

    init {
        System.setProperty("hero.api.url", backend.url)
        // Registered in init, so both the listener and the API property exist before any queue is
        // created.
        EventBus.getDefault().register { name, task -> if (name == "LIVEKTVUPDATEUSERINFONOCATION") answers.add(task as QueueTask) }
    }

    @After
    fun close() {
        UserInfoQueue.release()
        backend.close()
    }

    /**
     * Starts one lookup for user 7 and waits up to ten seconds for its answer, returning null if
     * none arrives.
     */
    private fun lookUp(queue: UserInfoQueue, version: Int): QueueTask? {
        queue.startInstantly("7", "3", version, "|x|")
        return answers.poll(10, TimeUnit.SECONDS)
    }

    @Test
    fun fetchesFromBackendThenAnswersFromCacheUntilVersionChanges() {
        var queue = UserInfoQueue.getOrCreate()
        // Version -1000 with nothing cached goes to the backend, which makes the first request.
        val first = lookUp(queue, -1000)!!
        assertEquals("Ann", first.userInfo!!.nickname)
        assertEquals(1, backend.requestCount)

        assertEquals("a.png", lookUp(queue, 2)!!.userInfo!!.headUrl)
        assertEquals("same version: answered from the cache", 1, backend.requestCount)

        UserInfoQueue.release()
        queue = UserInfoQueue.getOrCreate()
        assertEquals("Ann", lookUp(queue, 2)!!.userInfo!!.nickname)
        assertEquals("a new queue: answered from the disk", 1, backend.requestCount)

        lookUp(queue, 3)
        assertEquals("another version: fetched again", 2, backend.requestCount)

        // After eviction the same lookup needs the backend again.
        queue.evictUser("7")
        lookUp(queue, -1000)
        assertEquals(3, backend.requestCount)
    }

    @Test
    fun aRequestLeftOverAfterReleaseLeavesTheQueueUnlocked() {
        val queue = UserInfoQueue.getOrCreate()
        // Reads the queue's private lock by reflection so the test thread can hold it.
        val lock = UserInfoQueue::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(queue) as ReentrantLock
        // The request waits for the lock until the queue is released, and its pool then refuses the task.
        lock.lock()
        // While the test holds the lock, this request's worker has to wait for it.
        queue.start("7", "3", -1000, null)
        // Spins until the worker is blocked on the lock, so that the release happens while it
        // waits.
        while (!lock.hasQueuedThreads()) Thread.sleep(5)
        UserInfoQueue.release()
        lock.unlock()
        while (lock.hasQueuedThreads()) Thread.sleep(5)
        // Once the waiter has taken and dropped the lock, tryLock succeeds only if nothing kept
        // it.
        assertTrue(lock.tryLock(5, TimeUnit.SECONDS))
    }

    @Test
    fun unknownUserGivesNoAnswer() {
        UserInfoQueue.getOrCreate().startInstantly("99", "3", -1000, null)
        // An unknown user costs one request and posts no event within two seconds.
        assertNull(answers.poll(2, TimeUnit.SECONDS))
        assertEquals(1, backend.requestCount)
    }
}
