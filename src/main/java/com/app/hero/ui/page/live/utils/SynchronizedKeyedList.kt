/*
 * Holds values in a list where each value's identity is the key that keyFunction derives from it,
 * and every keyed method acts on the first element whose key matches. Mutations run inside
 * withWriteLock on the backing list, which is a CopyOnWriteArrayList by default. The List
 * overrides and findByKey read the backing list directly without taking the lock. insertIfAbsent
 * and moveTo place items at a given position, and putByKey adds a value or swaps out the one with
 * the same key.
 */
package com.app.hero.ui.page.live.utils

import logging.LiveLog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

// Read-only list view; its contents change only through the keyed methods below, each under the write lock.
internal class SynchronizedKeyedList<K, V>(private val items: MutableList<V> = CopyOnWriteArrayList(), private val keyFunction: (value : V) -> K) : List<V> {
    /**
     * Created on first use; only its write side is taken by the methods here.
     */
    private val lock: ReadWriteLock by lazy { ReentrantReadWriteLock() }

    private fun <R> withWriteLock(block: MutableList<V>.() -> R): R {
        lock.writeLock().lock()
        return try {
            block(items)
        } finally {
            lock.writeLock().unlock()
        }
    }

    /**
     * Returns Unit when the value was inserted, and null when the key is already present or the
     * index lies outside 0..size; an index equal to size appends.
     */
    fun insertIfAbsent(key: K, value: V, index: Int) = withWriteLock {
        val foundIndex = indexOfFirst { keyFunction(it) == key }
        if (foundIndex < 0 && index >= 0 && index <= size) {
            add(index, value)
        } else null
    }
    fun findByKey(key: K): V?  {
        return find { keyFunction(it) == key }
    }

    fun clear() = withWriteLock {
        clear()
    }

    override fun contains(element: V): Boolean = items.contains(element)

    override fun containsAll(elements: Collection<V>): Boolean = items.containsAll(elements)

    override fun get(index: Int): V = items[index]

    @Suppress("KotlinConstantConditions")
    fun moveTo(key: K, index: Int): V? = withWriteLock {
        val current = items
        // The index is checked before the removal, so with 3 items the largest accepted index is
        // 2; after the removal 2 items remain, and add(2, item) puts the item last.
        if (index !in 0 until current.size) {
            LiveLog.e("move invalid index: $index")
            return@withWriteLock null
        }
        val foundIndex = indexOfFirst { keyFunction(it) == key }
        if (foundIndex >= 0) {
            val item = removeAt(foundIndex)
            if (item != null) {
                add(index, item)
                return@withWriteLock item
            }
        }
        null
    }

    /**
     * Returns true only if at least one element matched and was removed.
     */
    fun removeWhere(predicate : (v: V) -> Boolean) = withWriteLock {
        removeAll(predicate)
    }

    override fun indexOf(element: V): Int = items.indexOf(element)

    override fun isEmpty(): Boolean = items.isEmpty()

    override fun iterator(): MutableIterator<V> = items.iterator()

    fun removeByKey(key: K): V? = withWriteLock {
        val index = indexOfFirst { keyFunction(it) == key }
        if (index >= 0) {
            removeAt(index)
        } else null
    }

    /**
     * Returns addAll's result, so replacing with an empty list leaves the list empty and returns
     * false.
     */
    fun replaceAllWith(list: List<V>): Boolean  = withWriteLock {
        clear()
        addAll(list)
    }

    /**
     * A matching entry is removed rather than overwritten in place, so the new value always goes
     * to the end: with keys [a, b, c], putting a gives [b, c, a].
     */
    fun putByKey(key: K, value: V) {
        withWriteLock {
            val foundIndex = indexOfFirst { keyFunction(it) == key }
            if (foundIndex >= 0) {
                removeAt(foundIndex)
            }
            add(value)
        }
    }

    override fun lastIndexOf(element: V): Int = items.lastIndexOf(element)

    override fun listIterator(): MutableListIterator<V> = items.listIterator()

    override fun listIterator(index: Int): MutableListIterator<V> = items.listIterator(index)

    override fun subList(
        fromIndex: Int,
        toIndex: Int
    ): MutableList<V> = items.subList(fromIndex, toIndex)

    override val size: Int get() = items.size

}
