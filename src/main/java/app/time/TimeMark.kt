/*
 * Serves as the base for time marks: subclasses report elapsed nanoseconds through elapsedNow and
 * may override task hooks whose defaults do nothing or allow the task to continue. Its companion
 * carries stateless helpers for closing streams quietly and for converting 32- and 64-bit integers
 * to and from byte arrays in big- or little-endian order. The array helpers read from or write
 * into arrays the caller supplies, at a given index, with no bounds checks of their own, so an
 * out-of-range index throws from the array access. Helpers that handle several values advance 4 or
 * 8 bytes per value.
 */
package app.time

import java.io.InputStream
import java.io.OutputStream

import tasks.Task

public abstract class TimeMark {

    companion object {
        fun closeQuietly(closeable: InputStream?) {
            if (null != closeable) {
                // A null stream is skipped, and an IOException from close is swallowed after two
                // fixed strings are passed to c_2.c, so the caller never sees a close failure.
                try {
                    closeable.close()
                } catch (e: java.io.IOException) {
                    com.huawei.secure.android.common.ssl.util.c_2.c("IOUtil", "closeSecure IOException")
                }
            }
        }

        fun closeQuietly(closeable: OutputStream?) {
            // Behaves the same as the InputStream overload, but for output streams.
            if (null != closeable) {
                try {
                    closeable.close()
                } catch (e: java.io.IOException) {
                    com.huawei.secure.android.common.ssl.util.c_2.c("IOUtil", "closeSecure IOException")
                }
            }
        }

        /**
         * 读取int 32 位（大端）
         */
        fun readIntBigEndian(bts: ByteArray, index: Int): Int {
            // The top byte is left unmasked because shl 24 pushes its sign-extension bits out,
            // while the lower three are masked with 0xFF so a negative byte can't set high bits;
            // for example, bytes 12 34 56 78 give 0x12345678, and 80 00 00 01 give -2147483647.
            return bts[index].toInt() shl 24 or
                    (bts[index + 1].toInt() and 0xFF shl 16) or
                    (bts[index + 2].toInt() and 0xFF shl 8) or
                    (bts[index + 3].toInt() and 0xFF)
        }

        /**
         * 读取多个 int（大端）
         * @param bytes         字节数组
         * @param index         开始位置
         * @param ints          结果集
         * @param offset        结果集 开始输出位置
         * @param intCount      输出数量
         */
        fun readIntsBigEndian(bytes: ByteArray, index: Int, ints: IntArray, offset: Int, intCount: Int) {
            // Reads intCount ints from consecutive 4-byte groups into ints starting at offset, so
            // a zero or negative count reads nothing, and bytes needs index + 4 × intCount
            // entries.
            var newIndex = index
            for (i in 0 until intCount) {
                ints[offset + i] = readIntBigEndian(bytes, newIndex)
                newIndex += 4
            }
        }

        /**
         * 读取long 64 位（大端）
         */
        fun readLongBigEndian(bts: ByteArray, index: Int): Long {
            // Each half is masked with 0xffffffffL so the sign of the low int can't fill the upper
            // 32 bits, and the first four bytes become the high half.
            return (readIntBigEndian(bts, index).toLong() and 0xffffffffL shl 32) or
                    (readIntBigEndian(bts, index + 4).toLong() and 0xffffffffL)
        }

        /**
         * 写入 int 32 位（大端）
         */
        fun writeIntBigEndian(value: Int, bts: ByteArray, index: Int) {
            // ushr followed by toByte keeps only the low 8 bits of each shift, so 0x12345678 is
            // written as 12 34 56 78.
            bts[index] = (value ushr 24).toByte()
            bts[index + 1] = (value ushr 16).toByte()
            bts[index + 2] = (value ushr 8).toByte()
            bts[index + 3] = value.toByte()
        }

        /**
         * 写入 int 数组到字节数组（大端）
         * @param inInts        int集合
         * @param bytes         字节数组
         * @param outOffset     开始初始位置
         */
        fun writeIntsBigEndian(inInts: IntArray, bytes: ByteArray, outOffset: Int) {
            // Writes every element, 4 bytes each, so bytes needs outOffset + 4 × inInts.size
            // slots.
            var newOffset = outOffset
            for (i in inInts) {
                writeIntBigEndian(i, bytes, newOffset)
                newOffset += 4
            }
        }

        /**
         * int转字节数组（大端）
         */
        fun intToBytesBigEndian(value: Int): ByteArray {
            // For example, 1 gives the bytes 00 00 00 01.
            val src = ByteArray(4)
            writeIntBigEndian(value, src, 0)
            return src
        }

        /**
         * 写入 int 32 位（小端）
         */
        fun writeIntLittleEndian(value: Int, bts: ByteArray, index: Int) {
            // The least significant byte goes first, so 0x12345678 is written as 78 56 34 12.
            bts[index] = value.toByte()
            bts[index + 1] = (value ushr 8).toByte()
            bts[index + 2] = (value ushr 16).toByte()
            bts[index + 3] = (value ushr 24).toByte()
        }

        /**
         * 写入 int 数组到字节数组（小端）
         * @param inInts        int集合
         * @param bytes         字节数组
         * @param outOffset     开始初始位置
         */
        fun writeIntsLittleEndian(inInts: IntArray, bytes: ByteArray, outOffset: Int) {
            var newOffset = outOffset
            for (i in inInts) {
                writeIntLittleEndian(i, bytes, newOffset)
                newOffset += 4
            }
        }

        /**
         * 读取int 32 位（小端）
         */
        fun readIntLittleEndian(bts: ByteArray, index: Int): Int {
            // This mirrors the big-endian read: here the last byte is the top one and is left
            // unmasked, since shl 24 discards its sign bits.
            return bts[index].toInt() and 0xFF or
                    (bts[index + 1].toInt() and 0xFF shl 8) or
                    (bts[index + 2].toInt() and 0xFF shl 16) or
                    (bts[index + 3].toInt() shl 24)
        }

        /**
         * 读取多个 int（小端）
         * @param bytes         字节数组
         * @param index         开始位置
         * @param ints          结果集
         * @param offset        结果集 开始输出位置
         * @param intCount      输出数量
         */
        fun readIntsLittleEndian(bytes: ByteArray, index: Int, ints: IntArray, offset: Int, intCount: Int) {
            var newIndex = index
            for (i in 0 until intCount) {
                ints[offset + i] = readIntLittleEndian(bytes, newIndex)
                newIndex += 4
            }
        }

        /**
         * 读取long 64 位（小端）
         */
        fun readLongLittleEndian(bts: ByteArray, index: Int): Long {
            // The first four bytes form the low half, masked so their sign doesn't spread, and the
            // next four are shifted into the high half.
            return readIntLittleEndian(bts, index).toLong() and 0xffffffffL or
                    ((readIntLittleEndian(bts, index + 4).toLong() and 0xffffffffL) shl 32)
        }

        /**
         * 读取 long 数组（小端）
         * @param bytes 字节数组
         * @param index 开始位置
         * @param longs 结果集
         */
        fun readLongsLittleEndian(bytes: ByteArray, index: Int, longs: LongArray) {
            // Fills the whole longs array, so bytes must hold 8 × longs.size bytes from index
            // onward.
            var newIndex = index
            for (i in longs.indices) {
                longs[i] = readLongLittleEndian(bytes, newIndex)
                newIndex += 8
            }
        }

        /**
         * 写入 long 64 位（大端）
         */
        fun writeLongBigEndian(value: Long, bts: ByteArray, index: Int) {
            // The high int is written first and the low int comes from the 0xFFFFFFFF mask, so
            // 0x0000000100000002 is written as 00 00 00 01 00 00 00 02.
            writeIntBigEndian((value ushr 32).toInt(), bts, index)
            writeIntBigEndian((value and 0xFFFFFFFF).toInt(), bts, index + 4)
        }

        /**
         * 写入long 64 位（小端）
         */
        fun writeLongLittleEndian(value: Long, bts: ByteArray, index: Int) {
            // The low int is written first and each int is little-endian, so the whole long comes
            // out least significant byte first.
            writeIntLittleEndian((value and 0xFFFFFFFF).toInt(), bts, index)
            writeIntLittleEndian((value ushr 32).toInt(), bts, index + 4)
        }

        /**
         * 写入 long 数组到字节数组（小端）
         * @param inLongs   long集合
         * @param bytes     字节数组
         * @param index     开始位置
         */
        fun writeLongsLittleEndian(inLongs: LongArray, bytes: ByteArray, index: Int) {
            // Advances 8 bytes per element, so bytes needs index + 8 × inLongs.size slots.
            var newIndex = index
            for (i in inLongs) {
                writeLongLittleEndian(i, bytes, newIndex)
                newIndex += 8
            }
        }
    }

    /**
     * Returns the time passed since this mark, in nanoseconds.
     */
    public abstract fun elapsedNow(): Double

    /**
     * The start, finish and error hooks do nothing unless a subclass overrides them.
     */
    open fun onStart(task: Task) {}

    open fun onFinish(task: Task) {}

    /**
     * Returns null unless overridden.
     */
    open fun iterate(task: Task): Iterable<Any>? {
            return null
    }

    open fun onError(task: Task, exception: java.lang.Exception) {}

    /**
     * Returns true unless overridden, so by default a task is never stopped here.
     */
    open fun shouldContinue(task: Task): Boolean {
        return true
    }
}
