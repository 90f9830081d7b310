/*
 * Marks a type that exposes a Long timestamp.
 */
package com.app.hero.model

/**
 * 时间戳接口
 */
interface Timestamped {
    val timestamp: Long
}
