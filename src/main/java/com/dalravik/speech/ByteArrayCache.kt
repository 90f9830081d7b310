/*
 * Bounded FIFO buffer of byte arrays. put appends an array and evicts the oldest whole arrays once
 * the total passes maxSize. read removes exactly the requested number of bytes from the front,
 * splitting one array and returning its tail to the head. Every change holds the write lock, so
 * puts, reads and clears never interleave, and currentSize tracks the buffered total.
 */
package com.dalravik.speech

import java.io.ByteArrayOutputStream
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * maxSize defaults to 10,485,760 bytes (10 MiB).
 */
class ByteArrayCache(private val maxSize: Long = 10L * 1024 * 1024) {
    private val dataQueue = LinkedBlockingDeque<ByteArrayWrapper>()
    private var currentSize: Long = 0
    private val lock = ReentrantReadWriteLock()

    private class ByteArrayWrapper(private val data: ByteArray) {
        private val size: Int = data.size

        fun getData() = data
        fun getSize() = size

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != ByteArrayWrapper::class.java) return false

            other as ByteArrayWrapper

            if (size != other.size) return false
            if (!data.contentEquals(other.data)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = size
            result = 31 * result + data.contentHashCode()
            return result
        }

        override fun toString(): String {
            return "ByteArrayWrapper(data=${data.contentToString()})"
        }


    }

    fun clear() {
        lock.writeLock().withLock {
            dataQueue.clear()
            currentSize = 0
        }
    }

    fun put(data: ByteArray): Boolean {
        // Empty arrays and any array larger than the whole cache are refused, so an accepted array
        // always survives its own eviction loop.
        if (data.isEmpty() || data.size > maxSize) {
            return false
        }

        lock.writeLock().withLock {
            val wrapper = ByteArrayWrapper(data)
            dataQueue.add(wrapper)
            currentSize += data.size

            // 如果超过最大容量，从头部移除最早的数据
            while (currentSize > maxSize && !dataQueue.isEmpty()) {
                val removed = dataQueue.poll()
                currentSize -= removed?.getSize() ?: 0
            }

            return true
        }
    }

    fun read(length: Int): ByteArray? {
        if (length <= 0) return null

        lock.writeLock().withLock {
            // 计算当前缓存中可用的数据总量
            var totalAvailable = 0
            // If the queue holds fewer than length bytes, nothing is consumed and the queue stays
            // intact.
            dataQueue.forEach { totalAvailable += it.getSize() }

            if (totalAvailable < length) {
                return null // 缓存中的数据不足以满足读取长度
            }

            val result = ByteArrayOutputStream()
            var remaining = length
            val usedItems = mutableListOf<ByteArrayWrapper>()
            val remainingItems = mutableListOf<ByteArrayWrapper>()

            // The walk starts at the head, so the used wrappers are exactly the first
            // usedItems.size entries. Those are polled off before the tail is pushed back.
            val iterator = dataQueue.iterator()
            while (iterator.hasNext() && remaining > 0) {
                val wrapper = iterator.next()
                usedItems.add(wrapper)

                // Example: queue [3000, 4000] and length 5120 takes all 3000 bytes, then 2120 of
                // the 4000. That leaves an 1880-byte tail at the head and currentSize 1880.
                if (wrapper.getSize() <= remaining) {
                    // 整个wrapper都要使用
                    result.write(wrapper.getData())
                    remaining -= wrapper.getSize()
                    currentSize -= wrapper.getSize()
                } else {
                    // 只使用wrapper的一部分

                    result.write(wrapper.getData(), 0, remaining)

                    val remainingData = wrapper.getData().copyOfRange(remaining, wrapper.getSize())
                    val newWrapper = ByteArrayWrapper(remainingData)
                    remainingItems.add(newWrapper)

                    // Only the consumed bytes are subtracted; the tail stays counted because it is
                    // re-queued.
                    currentSize -= remaining
                    remaining = 0
                }
            }

            // 从队列中移除已使用的数据项
            repeat(usedItems.size) { dataQueue.poll() }

            // 将剩余的部分放回队列开头（按正确顺序）
            remainingItems.asReversed().forEach { dataQueue.addFirst(it) }

            return result.toByteArray()
        }
    }


    /**
     * The read lock lets size polls run together while excluding put, read and clear.
     */
    fun getCurrentSize(): Long {
        lock.readLock().withLock {
            return currentSize
        }
    }
}
