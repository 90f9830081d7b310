/*
 * Abstract cacheable model that maps a JSON "error_msg" field and reports isValid as false.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName as JsonName

abstract class ErrorAwareModel : CacheableModel() {

    @JsonName("error_msg")
    private var errorMsg: String? = null

    override val isValid: Boolean get() = false

}
