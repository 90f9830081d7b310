/*
 * Declares a stream's source, quality, progress status and duration.
 */
package com.app.hero.model

import stream.StreamState.Progress

/**
 * 流信息接口 - 定义流的基本属性
 */
interface StreamInfo {
    val source: Source
    val quality: Int
    val status: Progress
    val duration: Int
}
