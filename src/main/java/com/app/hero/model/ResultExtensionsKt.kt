/*
 * Turns a failed Result2 into an ApiException with its code and message, or throws that exception.
 */
package com.app.hero.model

/** 检查结果是否失败 */
val Result2.isFailure: Boolean get() = !isSuccess

/** 结果转换为异常，成功时返回null */
fun Result2.toThrowable(): Throwable? = if (isSuccess) null else ApiException(code, message)

/** 失败时抛出异常 */
fun Result2.throwIfFailed() {
    toThrowable()?.let { throw it }
}
