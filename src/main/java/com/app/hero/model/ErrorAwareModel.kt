package com.app.hero.model

import json.JsonName

/**
 * isValid always returns false here, so subclasses must override it to count as valid.
 */
abstract class ErrorAwareModel : CacheableModel() {

    @JsonName("error_msg")
    private var errorMsg: String? = null

    override fun isValid(): Boolean = false

}
