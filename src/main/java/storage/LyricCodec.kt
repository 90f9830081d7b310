package storage

import java.util.zip.Deflater
import java.util.zip.Inflater
import okio.Buffer
import okio.BufferedSource
import okio.InflaterSource
import okio.buffer

/** Lyric files and shared lyrics travel deflated. */
object LyricCodec {
    fun encode(bytes: ByteArray): ByteArray =
        java.io.ByteArrayOutputStream().also { out -> java.util.zip.DeflaterOutputStream(out, Deflater()).use { it.write(bytes) } }.toByteArray()

    /** The decoded bytes of source. */
    fun wrap(source: BufferedSource): Buffer = Buffer().also { InflaterSource(source, Inflater()).buffer().readAll(it) }

    fun decode(bytes: ByteArray): Buffer = wrap(Buffer().write(bytes))
}

/** Where the lyric files of songs are kept. */
object LyricStorage {
    fun pathFor(name: String): String =
        common.Storage.ResourcePaths.filePath("lyric", name).also { java.io.File(it).parentFile?.mkdirs() }
}
