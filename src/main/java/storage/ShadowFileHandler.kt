package storage

import java.io.File

/**
 * Turns a shadow copy of a file into the real file.
 */
interface ShadowFileHandler {
    fun handle(shadow: File, real: File)
}
