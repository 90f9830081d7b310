/*
 * Shadow-file handlers that write the real file as the decrypted or encrypted shadow and then
 * delete the shadow; the Decrypter object and the Encrypter object each fix the direction.
 */
package com.app.hero.model

import crypto.decryptTo
import crypto.encryptTo
import storage.ShadowFileHandler
import java.io.File

/**
 * 文件加密/解密处理器基类
 */
sealed class FileCrypter(private val decrypt: Boolean) : ShadowFileHandler {
    object Encrypter : FileCrypter(false)
    object Decrypter : FileCrypter(true)

    override fun handle(shadow: File, real: File) {
        if (decrypt) shadow.decryptTo(real)
        else shadow.encryptTo(real)
        /**
         * Deletion is reached only if the conversion returns without throwing.
         */
        shadow.delete()
    }
}
