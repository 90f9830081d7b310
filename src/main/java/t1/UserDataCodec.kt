package t1

import com.mir.kcrypt.KCryptor
import logging.LiveLog
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Gzips user data before it is cached. */
fun ByteArray.compress(): ByteArray =
    ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(this) } }.toByteArray()

/** Reads back what compress wrote, as text; data the room sent uncompressed reads as it is. */
fun ByteArray.decompress(): String =
    if (size > 1 && this[0] == 0x1f.toByte() && this[1] == 0x8b.toByte()) {
        GZIPInputStream(inputStream()).use { it.readBytes().decodeToString() }
    } else {
        decodeToString()
    }

fun LiveLog.logDebug(message: () -> String) = traceLazy(message)

fun LiveLog.logInfo(message: () -> String) = logLazy(message)

fun LiveLog.logError(error: Throwable, message: () -> String) = error(error, message())

/** The app's encryption of resources and request bodies: KCryptor's, applied when asked for. */
object ByteCodec {
    fun encrypt(bytes: ByteArray): ByteArray = KCryptor.encrypt(bytes)

    fun encrypt(text: String): ByteArray = encrypt(text.toByteArray())

    fun decrypt(bytes: ByteArray, encrypted: Boolean): ByteArray =
        if (encrypted && KCryptor.isEncrypted(bytes)) KCryptor.decrypt(bytes) ?: bytes else bytes

    fun decryptToString(bytes: ByteArray, encrypted: Boolean): String = decrypt(bytes, encrypted).decodeToString()
}
