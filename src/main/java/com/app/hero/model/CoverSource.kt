/*
 * Describes a cover by code, URL and ratio; getSafeCode treats code 3 specially.
 */
package com.app.hero.model

/**
 * 封面数据，包含url和code
 */
interface CoverSource {
    /** 封面编码 */
    val code: Int
    /** 封面URL */
    val url: String
    val ratio: Float
}
