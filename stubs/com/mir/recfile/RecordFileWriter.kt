package com.mir.recfile

import java.io.File
import java.io.RandomAccessFile

/**
 * Stand-in for the recording library's file writer: writes 16-bit PCM into a WAV file, whose
 * header is filled in when it is closed.
 */
class RecordFileWriter(file: File) {
    private val out = RandomAccessFile(file, "rw").apply { setLength(0); write(ByteArray(44)) }

    @Synchronized
    fun write(pcm: ByteArray) {
        out.write(pcm)
    }

    @Synchronized
    fun closeForSampleSize(sampleRate: Int, channels: Int) {
        val data = (out.length() - 44).toInt()
        out.seek(0)
        out.writeBytes("RIFF")
        out.writeInt(Integer.reverseBytes(36 + data))
        out.writeBytes("WAVEfmt ")
        out.writeInt(Integer.reverseBytes(16))
        out.writeShort(java.lang.Short.reverseBytes(1).toInt())
        out.writeShort(java.lang.Short.reverseBytes(channels.toShort()).toInt())
        out.writeInt(Integer.reverseBytes(sampleRate))
        out.writeInt(Integer.reverseBytes(sampleRate * channels * 2))
        out.writeShort(java.lang.Short.reverseBytes((channels * 2).toShort()).toInt())
        out.writeShort(java.lang.Short.reverseBytes(16).toInt())
        out.writeBytes("data")
        out.writeInt(Integer.reverseBytes(data))
        out.close()
    }
}
