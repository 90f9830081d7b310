package com.app.hero.model

import api.ErrorPolicy

// Turns a successful result whose model reports an error into a failure
fun <T : ErrorAwareModel> Result<T>.processResult(
    url: String
): Result<T> = if (isSuccess) {
    // Errors thrown below become a failed Result; a model whose toThrowable is null is returned
    // unchanged.
    runCatching {
        val model = getOrThrow()
        model.toThrowable()?.let { error ->
            if (ErrorPolicy.instance()
                    .shouldRetry(url, model.toJsonString())
            ) {
                throw error
            } else {
                throw ApiException(model.code, ErrorPolicy.instance().errorCode)
            }
        } ?: model
    }
} else this
