package com.app.hero.model

import http.HttpError
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 将各种异常转换为 ApiException
 */
fun Throwable.toApiException(): ApiException = when (this) {
    is ApiException -> this
    is HttpError -> ApiException(this.code(), "HttpException", this)
    is ConnectException -> ApiException(4003, "ConnectException", this)
    is SocketException -> ApiException(4008, "SocketException", this)
    is SocketTimeoutException -> ApiException(4001, "SocketTimeoutException", this)
    is UnknownHostException -> ApiException(4002, "UnknownHostException", this)
    is LiveException -> ApiException(this.code, this.message)
    else -> ApiException(4005, this.localizedMessage, this)
}

/**
 * 获取错误码
 */
fun Throwable?.getErrorCode(): Int? = (this as? ApiException)?.code
