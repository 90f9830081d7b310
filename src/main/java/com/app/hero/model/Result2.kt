/*
 * Result contract in which code 0 means success; the companion builds results in memory through a
 * private data class.
 */
package com.app.hero.model

/**
 * 通用结果接口
 */
interface Result2 {
    /** 错误码，0表示成功 */
    val code: Int
    
    /** 错误消息 */
    val message: String
    
    /** 数据是否有效 */
    val isValid: Boolean
        get() = true
    
    /** 请求是否成功 */
    val isSuccess: Boolean
        get() = code == 0

    companion object {
        /**
         * 创建成功结果
         */
        fun success(message: String): Result2 = LocalResult(0, message)

        /**
         * 创建失败结果
         */
        fun failure(code: Int, message: String): Result2 = LocalResult(code, message)

        /**
         * isValid stays true and isSuccess follows the code, so failure(0, "x") still reports
         * success.
         */
        private data class LocalResult(
            override val code: Int = 0,
            override val message: String = ""
        ) : Result2
    }
}
