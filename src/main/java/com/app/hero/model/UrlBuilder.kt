/*
 * Joins a base URL and a path by plain concatenation, or returns the path alone when it is
 * absolute.
 */
package com.app.hero.model

object UrlBuilder {
    fun join(baseUrl: String?, path: String?): String? {
        // If both are null or empty the result is ""; a base with no path returns the base
        // unchanged.
        if ((baseUrl == null || baseUrl.isEmpty()) && (path == null || path.isEmpty())) {
            return ""
        }
        if ((baseUrl != null && baseUrl.isNotEmpty()) && (path == null || path.isEmpty())) {
            return baseUrl
        }
        if (isAbsoluteUrl(path)) {
            return path ?: ""
        }
        // No slash is added: join("a", "b") gives "ab", and join(null, "b") gives "b".
        return "${baseUrl.orEmpty()}$path"
    }

    private fun isAbsoluteUrl(url: String?): Boolean {
        if (url == null || url.isEmpty()) return false
        return url.startsWith("http://") ||
                url.startsWith("https://") ||
                url.startsWith("file:///")
    }
}
