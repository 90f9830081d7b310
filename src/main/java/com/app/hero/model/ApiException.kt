package com.app.hero.model

/**
 * An API call's failure: the server's or the transport's error code and message.
 */
class ApiException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause)
