/*
 * Throwable with an integer code; toApiException turns it into an ApiException with that code and
 * message.
 */
package com.app.hero.model

/**
 * Live 异常类
 */
data class LiveException(
    val code: Int,
    override val message: String? = null,
    override val cause: Throwable? = null,
) : Throwable() {
    override fun toString(): String = "OkeLiveException(code=$code, message=$message, cause=$cause)"
}
