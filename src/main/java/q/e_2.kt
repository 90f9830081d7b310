package q

import android.util.LruCache

/** A memory cache that keeps the most recently used entries: d gets, e puts, f removes. */
class e_2<K : Any, V : Any>(maxSize: Int) : LruCache<K, V>(maxSize) {
    fun d(key: K): V? = get(key)

    fun e(key: K, value: V): V? = put(key, value)

    fun f(key: K): V? = remove(key)
}
