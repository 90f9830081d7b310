package com.mir.kcrypt

/**
 * Stand-in for the payload encryption library: a small working scheme. An encrypted payload is the
 * header "KC1" and then the plain bytes XORed with a key stream.
 */
object KCryptor {
    private val HEADER = "KC1".toByteArray()

    @JvmStatic
    fun isEncrypted(data: ByteArray): Boolean =
        data.size >= HEADER.size && HEADER.indices.all { data[it] == HEADER[it] }

    @JvmStatic
    fun encrypt(data: ByteArray): ByteArray = HEADER + mask(data)

    /** The plain bytes, or null where the data is not encrypted. */
    @JvmStatic
    fun decrypt(data: ByteArray): ByteArray? =
        if (isEncrypted(data)) mask(data.copyOfRange(HEADER.size, data.size)) else null

    private fun mask(data: ByteArray) = ByteArray(data.size) { (data[it].toInt() xor (0x5A + 31 * it)).toByte() }
}
