/*
 * Encrypts and decrypts whole files with a single AES-128 key, taken from the first 16 bytes of a
 * SHA-256 digest of a fixed string. Each encrypted file is a 16-byte IV followed by CBC cipher
 * text with PKCS5 padding, so decryption must read the IV back first.
 */
package crypto

import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The app's file encryption: AES-CBC, with a random IV written before the cipher text.
 */
private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("com.app.hero.files".toByteArray()), 0, 16, "AES")

/**
 * Builds a new Cipher on every call, so no cipher state is shared between files.
 */
private fun cipher(mode: Int, iv: ByteArray) =
    Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, key, IvParameterSpec(iv)) }

/** Writes this file, encrypted, to target. */
fun File.encryptTo(target: File) {
    // A fresh random IV for each file, so the same plain file encrypts differently every time.
    val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
    target.outputStream().use { out ->
        out.write(iv)
        CipherInputStream(inputStream(), cipher(Cipher.ENCRYPT_MODE, iv)).use { it.copyTo(out) }
    }
}

/** Writes this encrypted file, decrypted, to target. */
fun File.decryptTo(target: File) {
    // Reads the IV before decrypting the rest; a read that yields fewer than 16 bytes fails the
    // check with IllegalStateException.
    inputStream().use { input ->
        val iv = ByteArray(16).also { check(input.read(it) == 16) { "no IV in $this" } }
        target.outputStream().use { out -> CipherInputStream(input, cipher(Cipher.DECRYPT_MODE, iv)).copyTo(out) }
    }
}
