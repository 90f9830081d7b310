/*
 * File helpers for the app's resources: download writes a response body to a path, the read and
 * write calls wrap java.io, unzip extracts an archive inside a folder, and Storage builds paths
 * under the app's files and cache folders. download and writeBytes turn any failure into false
 * instead of throwing.
 */
package common

import com.app.hero.ui.context.HeroApplication
import java.io.File
import java.util.zip.ZipInputStream
import okhttp3.OkHttpClient
import okhttp3.Request

/** The files the app keeps: downloading, reading, writing and unzipping them. */
object FileUtils {
    /**
     * Built on first use and shared by every download.
     */
    private val client by lazy { OkHttpClient() }

    fun exists(path: String): Boolean = File(path).exists()

    /**
     * Blocking: execute runs on the caller's thread, so it must be called off the main thread.
     */
    fun download(url: String?, path: String): Boolean = runCatching {
        // A null url returns false before any request is made.
        client.newCall(Request.Builder().url(url ?: return false).build()).execute().use { response ->
            val body = response.body ?: return false
            // A non-2xx response returns false and leaves any file already at the path untouched.
            if (!response.isSuccessful) return false
            // Reads the whole body into memory, then overwrites the file, making its parent
            // folders first.
            File(path).apply { parentFile?.mkdirs() }.writeBytes(body.bytes())
            true
        }
    }.getOrDefault(false)

    fun deleteFile(path: String): Boolean = File(path).delete()

    /**
     * Null when the file is missing.
     */
    fun readBytes(path: String): ByteArray? = File(path).takeIf { it.exists() }?.readBytes()

    fun writeBytes(path: String, bytes: ByteArray, append: Boolean): Boolean = runCatching {
        val file = File(path).apply { parentFile?.mkdirs() }
        if (append) file.appendBytes(bytes) else file.writeBytes(bytes)
        true
    }.getOrDefault(false)

    /**
     * True when the folder was made or already exists; false when the path is a file.
     */
    fun prepareDir(path: String): Boolean = File(path).mkdirs() || File(path).isDirectory

    /** Unzips the archive into the folder; entries that would leave it are skipped. */
    fun unzip(zipPath: String, dirPath: String, password: String) {
        // Canonical paths resolve .. and links, so the check below compares real locations.
        val dir = File(dirPath).canonicalFile
        ZipInputStream(File(zipPath).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                val out = File(dir, entry.name).canonicalFile
                // An entry named ../x resolves outside the folder and is skipped.
                if (!out.path.startsWith(dir.path)) return@forEach
                // Folder entries are created; file entries get their parent folders, then the
                // stream copies only the current entry's bytes.
                if (entry.isDirectory) out.mkdirs() else out.apply { parentFile?.mkdirs() }.outputStream().use { zip.copyTo(it) }
            }
        }
    }

    /** The first file of that name in the folder or below it. */
    fun findFile(dirPath: String, name: String): String? =
        File(dirPath).walkTopDown().firstOrNull { it.isFile && it.name == name }?.path
}

/** Where the app keeps the room's resources. */
object Storage {
    object ResourcePaths {
        /**
         * A getter, so the root is rebuilt from filesDir on every call.
         */
        private val root: File get() = File(HeroApplication.getInstance().filesDir, "resources")

        /**
         * Builds a path only; no folder or file is created.
         */
        fun filePath(dirName: String, fileName: String): String = File(File(root, dirName), fileName).path

        fun dirPath(dirName: String, subDir: String): String = File(File(root, dirName), subDir).path

        /**
         * Under cacheDir, which the system may clear when space runs low.
         */
        fun tempPath(name: String): String = File(HeroApplication.getInstance().cacheDir, name).path
    }
}
