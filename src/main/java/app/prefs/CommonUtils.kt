/*
 * Top-level helpers that the app calls from many places: material file paths, fragment factories,
 * locale and account-state checks, text, byte and hashing utilities, bit shuffling built on
 * BaseMemoDatabase.swapBits, gzip encoding and a coroutine start helper. The functions keep no
 * state of their own and read shared state only through singletons such as Global and
 * MemoResourceStorage. getMaterialFilePath builds on getMaterialDir, which creates the directory
 * as a side effect. canSync and isPendingAccount both derive from the integer code returned by
 * getAccountState. The split and spread functions run the same mask sequence through swapBits, in
 * the opposite order from swapBitGroups.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("CommonUtils")

package app.prefs

import com.evernote.client.Account
import account.IntentUtil
import app.account.resolve.AccountEntry
import component.ComponentRegistry
import app.crypto.CryptoUtils
import app.device.LogcatLogger
import app.note.CanMoveToContainer
import app.note.SharingRestrictions
import app.tree.TreeItem
import app.tree.TreeNode
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Bundle
import android.text.style.URLSpan
import android.util.Base64
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.evernote.Evernote
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.room.entity.BelvoRoRecord
import com.evernote.note.composer.richtext.GreenURLSpan
import com.evernote.ui.BetterFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.long_image.theme.ThemeData
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.tags.TagsListFragment
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.library.bean.Material
import com.obnevio.lightnote.R
import com.obnevio.lightnote.repository.db.BaseMemoDatabase
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.observeShareLiveData as observeShare
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.Reader
import java.io.StringWriter
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState
import android.util.Log

val zoomAttrs =
    intArrayOf(
        R.attr.assetName,
        R.attr.panEnabled,
        R.attr.quickScaleEnabled,
        R.attr.src,
        R.attr.tileBackgroundColor,
        R.attr.zoomEnabled
    )

/**
 * A null material yields an empty string, and so does any exception while the path is built.
 */
fun getMaterialFilePath(material: Material?): String {
    if (material == null) {
        return ""
    }
    // The name is URL-encoded so that characters such as '/' cannot create subdirectories, and a
    // space becomes '+'. The result joins the directory (which ends in '/'), the encoded name, a
    // dot and the extension.
    return try {
        "${getMaterialDir()}${URLEncoder.encode(material.name, "UTF8")}.${material.extension}"
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Each call checks the directory and creates it if it is missing, so callers get a path that
 * exists. The returned string keeps its trailing slash so file names can be appended directly.
 */
fun getMaterialDir(): String {
    return try {
        val rootDir = "${Global.file().getRootDir()}/Material/"
        val file = File(rootDir)
        if (!file.isDirectory) {
            file.mkdirs()
        }
        rootDir
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * When args is null the new fragment has no arguments Bundle at all.
 */
fun newNotebookFragment(args: Bundle?): EvernoteFragment =
    NotebookFragment().also {
        if (args != null) {
            it.arguments = args
        }
    }

/**
 * The JvmName gives Java callers getNotebookFragmentClassName() in place of the default getter
 * name.
 */
@get:JvmName("getNotebookFragmentClassName")
val NOTEBOOK_FRAGMENT_CLASS_NAME: String
    get() = NotebookFragment::class.java.name

fun resolveLocale(configuration: Configuration, default: Locale?, flags: Int): Locale {
    // If bit 1 of flags is set, the system default is used and default may be null. Otherwise
    // default must be non-null or the !! throws.
    var locale: Locale = if (flags and 1 != 0) Locale.getDefault() else default!!
    try {
        val locales = configuration.locales
        // An empty locale list keeps the starting locale; otherwise the configuration's first
        // locale wins.
        val current = if (locales.isEmpty) locale else configuration.locales[0]
        // Backward-compatibility with code that still uses "in" for Indonesian.
        locale = if (current.language == "in") Locale("id") else current
    } catch (reason: Throwable) {
        // Any failure while reading the locales is only logged, and the locale chosen from flags
        // is returned.
        LogcatLogger.instance.log(Log.ERROR, null, reason, null)
    }
    return locale
}

fun newTagsListFragment(args: Bundle?): EvernoteFragment =
    TagsListFragment().also {
        if (args != null) {
            it.arguments = args
        }
    }

@get:JvmName("getTagsListFragmentClassName")
val TAGS_LIST_FRAGMENT_CLASS_NAME: String
    get() = TagsListFragment::class.java.name

/**
 * Local business accounts report a negated id, so userId 42 becomes -42, while every other account
 * keeps 42.
 */
val Account.signedUserId: Int
    get() = if (isLocal && isBusiness) -userId else userId

/**
 * When the device is offline this returns false without checking the file. Online, a missing or
 * zero-length content file shows a toast and returns true. A null guid is looked up as an empty
 * string.
 */
fun isMissingMemoFile(noteGuid: String?): Boolean {
    if (!NetworkUtils.isNetworkAvailable(Evernote.getAppContext())) {
        return false
    }
    val file = File(MemoResourceStorage.instance.getContentFilePath(noteGuid ?: ""))
    return if (!file.exists() || file.length() <= 0) {
        ToastUtils.showToast(R.string.memo_net_error_tip)
        true
    } else {
        false
    }
}

/**
 * Account states 4 and 1 block syncing, and states 2 and 3 allow it.
 */
fun canSync(): Boolean {
    if (getAccountState() == 4) {
        return false
    }
    return getAccountState() != 1
}

fun isPendingAccount(): Boolean = getAccountState() == 3

/** Returns the enum constant [step] positions after this one, wrapping around. */
fun <T : Enum<T>> T.next(step: Int = 1): T {
    // The step must not make ordinal+step negative, because % keeps the sign and a negative index
    // throws. Example: with three constants, ordinal 2 and step 1 give 3 % 3 = 0, which wraps to
    // the first constant.
    val values = javaClass.enumConstants
    return values[(ordinal + step) % values.size]
}

fun observeShareLiveData(owner: LifecycleOwner, context: Context, memoShareLiveData: MutableLiveData<*>) {
    // The unchecked cast is only checked when values are read, so the LiveData must really hold
    // Pair<String, Int?> values.
    @Suppress("UNCHECKED_CAST")
    owner.observeShare(context, memoShareLiveData as MutableLiveData<Pair<String, Int?>>)
}

/** Throws [throwable] as is if it is unchecked, otherwise wrapped in a [RuntimeException]. */
fun propagate(throwable: Throwable): RuntimeException {
    // Every branch throws, so the declared return value is never produced. Errors and
    // RuntimeExceptions are rethrown unchanged, and checked exceptions are wrapped.
    if (throwable is Error) {
        throw throwable
    }
    if (throwable !is RuntimeException) {
        throw RuntimeException(throwable)
    }
    throw throwable
}

/**
 * Reads in 8192-char chunks until read returns -1. The reader is not closed here, so the caller
 * still owns it.
 */
fun Reader.readAllText(): String {
    val buffer = StringWriter()
    val chars = CharArray(8_192)
    var numRead = read(chars)
    while (numRead >= 0) {
        buffer.write(chars, 0, numRead)
        numRead = read(chars)
    }
    return buffer.toString()
}

/**
 * 返回圆角图片，radius是圆角半径
 */
fun Bitmap.roundCorners(radius: Int): Bitmap {

    // Radius 0 produces a plain ARGB_8888 copy with square corners, and the output always has the
    // source's size.
    if (radius < 0) {
        throw IllegalArgumentException("Radius should not be negative")
    }

    val radiusBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(radiusBitmap)
    val paint = Paint()
    paint.color = 0xFF424242.toInt()
    val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
    canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)

    // SRC_IN keeps source pixels only where the rounded rectangle was already drawn, so the
    // corners outside it stay transparent.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(this, null, rect, paint)

    return radiusBitmap

}

/**
 * Runs the suspend block at once on the current thread, using this coroutine as its continuation.
 * The result goes through the job's completion so that child coroutines are awaited before the
 * caller sees it.
 */
internal fun <T, R> ScopeCoroutine<T>.runUndispatched(receiver: R, block: suspend R.() -> T): Any? {
    // The parent job was linked when the coroutine was made, before the block runs.
    val result = try {
        @Suppress("UNCHECKED_CAST")
        (block as (R, Continuation<T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception becomes a completion state rather than escaping, so the job completes
        // exceptionally like any other failure.
        CompletedExceptionally(e)
    }

    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = makeCompletingOnce(result)
    // When children are still running, completion is deferred and the caller is told the coroutine
    // suspended.
    if (state === COMPLETING_WAITING_CHILDREN) {
        return COROUTINE_SUSPENDED
    }
    // After completion, a failure is rethrown from the stored cause, and a success returns its
    // unboxed value.
    if (state is CompletedExceptionally) {
        throw state.cause
    }
    return state.unboxState()
}

/**
 * Only these fatal throwable types are rethrown; any other throwable returns normally, so the
 * caller can go on to handle it.
 */
fun rethrowFatal(t: Throwable) {
    when (t) {
        is VirtualMachineError -> throw t
        is ThreadDeath -> throw t
        is LinkageError -> throw t
    }
}

/**
 * The receiver itself is returned when it has no ASCII uppercase letter, and non-ASCII letters are
 * never changed.
 */
fun String.toAsciiLowerCase(): String {
    // Search for ASCII uppercase characters.
    for (i in this.indices) {
        val c = this[i]

        // Copying starts only at the first uppercase letter. For "aBc", i is 1, 'B' becomes 'b',
        // and the result is "abc".
        if (c.toInt() in 'A'.toInt()..'Z'.toInt()) {
            // This string interestingly cased! Lowercase and return it.
            val chars = toCharArray()
            for (j in i until chars.size) {
                val cj = chars[j]

                if (cj.toInt() in 'A'.toInt()..'Z'.toInt()) {
                    // Setting bit 0x20 turns an ASCII uppercase letter into lowercase.
                    chars[j] = (cj.toInt() or 0x20).toChar()
                }
            }
            return String(chars)
        }
    }

    return this
}

/**
 * A null tag list gives an empty list, and each tag's id and content become one record.
 */
inline fun MemoEditorContentData.toBelvoRoRecords(): ArrayList<BelvoRoRecord> {
    return ArrayList<BelvoRoRecord>().apply {
        addAll(tag?.map { BelvoRoRecord(it.id, it.content) } ?: ArrayList())
    }
}

/**
 * 判断两个byte数组的指定区域是否相等
 */
fun regionMatches(
    array1: ByteArray,
    startIndex1: Int,
    array2: ByteArray, startIndex2: Int,
    length: Int
) =
    (0 until length).all { i ->
        array1[startIndex1 + i] == array2[startIndex2 + i]
    }

/**
 * Missing restriction data counts as insufficient privilege, so the answer is true only for an
 * explicit CAN_BE_MOVED.
 */
fun SharingRestrictions.canBeMovedToContainer() =
    (this.canMoveToContainerRestrictions?.getCanMoveToContainer()
        ?: CanMoveToContainer.INSUFFICIENT_CONTAINER_PRIVILEGE) == CanMoveToContainer.CAN_BE_MOVED

inline fun checkArgument(expression: Boolean) {
    if (!expression) throw IllegalArgumentException()
}

inline fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // offset or byteCount is negative exactly when either one is negative. Example: size 6, offset
    // 2 and byteCount 5 give 6 - 2 = 4 < 5, so this throws.
    if (offset or byteCount < 0L || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/**
 * Quality is passed to Bitmap.compress unchanged. use closes the stream after the bytes have been
 * copied out.
 */
fun Bitmap.bitmapToBytes(
    format: Bitmap.CompressFormat,
    quality: Int
): ByteArray {
    val byteArrayOutputStream = ByteArrayOutputStream()
    byteArrayOutputStream.use {
        this.compress(format, quality, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }
}

fun createUrlSpan(url: String?): URLSpan {
    return if (url != null &&
        url.lowercase(Locale.getDefault()).startsWith("evernote:///".lowercase(Locale.getDefault()))
    ) {
        GreenURLSpan(url)
    } else {
        URLSpan(url)
    }
}

/**
 * Integer division puts ids into blocks of 75. For example, 80 and 149 both give 1 and match,
 * while 149 and 150 give 1 and 2 and do not.
 */
fun Int.isSameGroup(other: Int): Boolean {
    return this / 75 == other / 75
}

/**
 * A null fragment never matches.
 */
fun Int.isDialogIdMatch(fragment: BetterFragment<*>?): Boolean {
    return fragment != null && this.isSameGroup(fragment.dialogId)
}

/**
 * Returns null when the router's entry map has no key for this account.
 */
fun ComponentRegistry.getAccountEntry(context: Context, account: Account): AccountEntry? {
    return getComponent(context, IntentUtil::class.java).accountRouter().provideAccountEntries()[account]
}

/**
 * Returns 1 if the current account is restricted, 2 if another account is,
 * 4 if the current account's info is not logged in, and 3 otherwise.
 */
fun getAccountState(): Int {
    val account = Global.accountManager().account
    // The checks run in order, so a restricted current account reports 1 even when other accounts
    // are restricted too.
    return when {
        account.isRestricted() -> 1

        Global.accountManager().accounts.any { it.isRestricted() } -> 2

        !Global.accountManager().account.info().isLoggedIn() -> 4

        else -> 3
    }
}

/**
 * Appends in depth-first pre-order and descends only into expanded nodes. The result list is not
 * cleared first, so callers pass an empty list.
 */
fun <T : TreeItem> collectChildren(node: TreeNode<T>, result: MutableList<TreeNode<T>>) {
    for (child in node.children) {
        result.add(child)
        if (child.isExpanded) {
            collectChildren(child, result)
        }
    }
}

/**
 * Returns 0 when the receiver or its materialVip is null.
 */
fun ThemeData?.getLargeImageThemeId(): Int {
    return this?.materialVip?.id ?: 0
}

fun Any?.hashCodeOrZero(): Int {
    return this?.hashCode() ?: 0
}

/**
 * Values below -1 are rejected and -1 is accepted. Example: 0x1234 has low byte 0x34, which is
 * neither 0 nor 255, and bits 0x1200 are set, so it is false; 0x34 alone is true.
 */
fun isValidPackedValue(value: Int): Boolean {
    if (value < -1) {
        return false
    }
    if (value == -1) {
        return true
    }
    val low = value and 0xff
    if (low != 0 && low != 255) {
        return value and 0xff00 == 0
    }
    return true
}

/**
 * The unsigned literal lets masks with the top bit set, such as 0xAAAA..., be written; toLong
 * keeps the same 64 bits.
 */
private fun uint64(value: ULong): Long = value.toLong()

/**
 * Five swapBits passes with shifts 1, 2, 4, 8 and 16, each pass taking the previous pass's output.
 */
fun swapBitGroups(v0: Long): Long {
    return BaseMemoDatabase.swapBits(v0, uint64(0x2222222222222222UL), 1).let {
        BaseMemoDatabase.swapBits(it, uint64(0x0C0C0C0C0C0C0C0CUL), 2).let { local ->
            BaseMemoDatabase.swapBits(local, uint64(0x00F000F000F000F0UL), 4).let { local2 ->
                BaseMemoDatabase.swapBits(local2, uint64(0x0000FF000000FF00UL), 8).let { local3 ->
                    BaseMemoDatabase.swapBits(local3, uint64(0x00000000FFFF0000UL), 16)
                }
            }
        }
    }
}

/**
 * Counts 7-bit groups, with ushr treating negatives as unsigned. 0 gives 1, 300 gives 2 (300 ushr
 * 7 = 2, then 0), and -1 gives 5.
 */
fun varintSize(value: Int): Int {
    var v = value
    var size = 0
    while (v ushr 7 != 0) {
        v = v ushr 7
        size++
    }
    return size + 1
}

fun String?.computeSha1(): String? {
    return try {
        // isNullOrBlank here is this file's property and has no contract, so the compiler cannot
        // smart-cast, and !! is needed after the check.
        if (this.isNullOrBlank) return null
        val md = MessageDigest.getInstance("SHA-1")
        // The text is encoded as UTF-8 (Kotlin's default for toByteArray), and each digest byte
        // becomes two lowercase hex digits.
        val messageDigest = md.digest(this!!.toByteArray())
        // Create Hex String
        val hexString = StringBuilder()
        for (aMessageDigest in messageDigest) hexString.append(
            String.format(
                "%02x",
                aMessageDigest
            )
        )
        hexString.toString()
    } catch (e: Exception) {
        null
    }
}

/**
 * Returns the default when the map is null, the key is absent or the stored value is null.
 */
fun Map<String, String>?.getString(key: String, defaultValue: String?): String? {
    return this?.get(key) ?: defaultValue
}

/** Encrypts [value] and stores it under [key] in [tableName]; failures are ignored. */
@Synchronized
fun Context?.logEvent(tableName: String?, key: String?, value: String?) {
    // @Synchronized on a top-level function locks the CommonUtils facade class, so concurrent
    // calls run one at a time. Blank table or key names, or a null context, make the call do
    // nothing.
    if (!tableName.isNullOrBlank && !key.isNullOrBlank && this != null) {
        try {
            val encryptValue =
                CryptoUtils.encrypt(CryptoUtils.getKey(), value)
            val values = HashMap<String, String>()
            values[key!!] = encryptValue
            SharedPrefsWriter.saveAll(this, tableName!!, values)
        } catch (e: Throwable) {
        }
    }
}

val String?.isNullOrBlank: Boolean
    /**
     * Null, empty and all-whitespace strings count as blank.
     */
    inline get() = this == null || length == 0 || this.all { Character.isWhitespace(it) }

/**
 * Two nulls are equal, and a null is never equal to a non-null string.
 */
inline fun String?.equalsNullable(other: String?)
    = this?.equals(other) ?: (other == null)

/**
 * The identity check comes first, so the same instance (including two nulls) is equal without
 * calling equals.
 */
infix fun Any?.safeEquals(other: Any?) = this === other || this != null && other != null && this == other

val String?.isNotNullOrBlank: Boolean
    inline get() = !this.isNullOrBlank

/** Returns false if the default-charset bytes contain an ASCII control character (0-31 or 127). */
fun String.hasNoControlChars(): Boolean {
    for (b in toByteArray(Charset.defaultCharset())) {
        if (b in 0..31 || b >= 127) {
            return false
        }
    }
    return true
}

/**
 * Same hashing as computeSha1: returns null for blank input or any failure, otherwise 40 lowercase
 * hex characters.
 */
fun computeSha1Hex(input: String?): String? {
    try {
        if (input.isNullOrBlank) return null
        val md = MessageDigest.getInstance("SHA-1")
        val messageDigest = md.digest(input!!.toByteArray())
        // Create Hex String
        val hexString = StringBuilder()
        for (aMessageDigest in messageDigest) hexString.append(String.format("%02x", aMessageDigest))
        return hexString.toString()
    } catch (e: Exception) {
    }

    return null
}

fun Int.spreadBitsToLong(): Long {
    val swapped8 = BaseMemoDatabase.swapBitsInt(this, 65280, 8)
    val swapped4 = BaseMemoDatabase.swapBitsInt(swapped8, 15728880, 4)
    val swapped2 = BaseMemoDatabase.swapBitsInt(swapped4, 202116108, 2)
    val swapped1 = BaseMemoDatabase.swapBitsInt(swapped2, 572662306, 1)
    // Infix functions evaluate left to right, so each value is masked with 0x55555555L before the
    // shift. The shifted word fills the high 32 bits and the unshifted word fills the low 32.
    return ((swapped1 ushr 1).toLong() and 0x55555555L shl 32) or (swapped1.toLong() and 0x55555555L)
}

/**
 * The swapBits masks run in the reverse order of swapBitGroups. The 0x5555... mask keeps the even
 * bit positions of the final word in result[index], and its odd bits, shifted right by one, go
 * into result[index + 1].
 */
fun Long.splitBitsEvenOdd(result: LongArray, index: Int) {
    val value = this
    val r = index
    val v1 = BaseMemoDatabase.swapBits(value, uint64(0x00000000FFFF0000UL), 16)
    val v2 = BaseMemoDatabase.swapBits(v1, uint64(0x0000FF000000FF00UL), 8)
    val v3 = BaseMemoDatabase.swapBits(v2, uint64(0x00F000F000F000F0UL), 4)
    val v4 = BaseMemoDatabase.swapBits(v3, uint64(0x0C0C0C0C0C0C0C0CUL), 2)
    val v5 = BaseMemoDatabase.swapBits(v4, uint64(0x2222222222222222UL), 1)
    result[r] = v5 and uint64(0x5555555555555555UL)
    result[r + 1] = (v5.ushr(1)) and uint64(0x5555555555555555UL)
}

/**
 * Each input word fills two output slots, so result needs 2 * count slots from baseIndex, and
 * words needs count slots from startIndex.
 */
fun splitBitsArray(
    words: LongArray,
    startIndex: Int,
    count: Int,
    result: LongArray,
    baseIndex: Int
) {
    var out = baseIndex
    repeat(count) { i ->
        words[startIndex + i].splitBitsEvenOdd(result, out)
        out += 2
    }
}

/**
 * Uses the same swap sequence as splitBitsEvenOdd but keeps the odd bit positions through
 * 0xAAAA.... The even bits, shifted left by one, go into result[index + 1].
 */
fun Long.splitBitsOddEven(result: LongArray, index: Int) {
    val value = this
    val r = index
    val v1 = BaseMemoDatabase.swapBits(value, uint64(0x00000000FFFF0000UL), 16)
    val v2 = BaseMemoDatabase.swapBits(v1, uint64(0x0000FF000000FF00UL), 8)
    val v3 = BaseMemoDatabase.swapBits(v2, uint64(0x00F000F000F000F0UL), 4)
    val v4 = BaseMemoDatabase.swapBits(v3, uint64(0x0C0C0C0C0C0C0C0CUL), 2)
    val v5 = BaseMemoDatabase.swapBits(v4, uint64(0x2222222222222222UL), 1)
    result[r] = v5 and uint64(0xAAAAAAAAAAAAAAAAUL)
    result[r + 1] = (v5 shl 1) and uint64(0xAAAAAAAAAAAAAAAAUL)
}

/** Little-endian length prefix followed by the gzipped UTF-8 text, encoded as URL-safe Base64. */
fun String.gzipBase64(): String {
    return try {
        // The prefix stores the string's length (its UTF-16 char count) as four little-endian
        // bytes.
        val sizeBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.length).array()
        val outputStream = ByteArrayOutputStream(this.length)
        val zipStream = GZIPOutputStream(outputStream)
        zipStream.write(this.toByteArray())
        // The gzip stream must be closed before toByteArray, because closing writes the remaining
        // compressed data and the gzip trailer.
        zipStream.close()
        outputStream.close()
        val bytes = ByteArray(outputStream.toByteArray().size + 4)
        System.arraycopy(sizeBytes, 0, bytes, 0, 4)
        System.arraycopy(outputStream.toByteArray(), 0, bytes, 4, outputStream.toByteArray().size)
        // URL_SAFE alone still adds '=' padding and line breaks. Any exception yields an empty
        // string.
        Base64.encodeToString(bytes, Base64.URL_SAFE)
    } catch (e: Exception) {
        ""
    }
}
