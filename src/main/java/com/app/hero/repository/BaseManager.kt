/*
 * Gives subclasses one HttpService per manager, created on the first getHttpService call and
 * reused after that; post wraps the client's returned bytes in a Response.
 */
package com.app.hero.repository

import s3.HttpClient

/** A manager that talks to the backend through the app's API client. */
open class BaseManager {
    private val http by lazy { HttpService(HttpClient()) }

    protected fun getHttpService(): HttpService = http

    /** Posts a body; the answer's bytes come back as bytes(). */
    class HttpService(private val client: HttpClient) {
        fun post(url: String, body: ByteArray): Response = Response(client.post(url, body))
    }

    class Response(private val body: ByteArray) {
        fun bytes(): ByteArray = body
    }
}
