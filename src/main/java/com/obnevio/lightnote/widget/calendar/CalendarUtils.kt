/*
 * Provides one shared toolbox of small helpers for calendar views and the code around them:
 * bit-flag arithmetic, scheme lookups on CalendarDay, dp/sp conversion, HTML escaping, DES string
 * encryption, error wrapping and RxJava-style request counting on an AtomicLong. The helpers share
 * no state; each reads only its arguments or system-wide resources. CalendarDay schemes are
 * matched by their scheme string, and for the entries named bitmapBg and calendarCircleBg their
 * obj and shcemeColor fields carry the flag and value. The two AtomicLong helpers rely on a
 * compare-and-set retry loop, with Long.MAX_VALUE treated as a sticky unbounded value.
 */
package com.obnevio.lightnote.widget.calendar

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.WindowManager
import android.util.Base64
import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.room.entity.MemoRes
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.long_image.watermark.WatermarkData
import com.obnevio.calendarview.CalendarDay
import com.obnevio.lightnote.util.MemoGsonUtil
import errors.ApiError
import errors.SecurityApiError
import io.reactivex.exceptions.ProtocolViolationException
import io.reactivex.plugins.RxJavaPlugins
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object CalendarUtils {


    /**
     * Each mask in f is cleared in turn, e.g. flags 0b111 with f 0b010 gives 0b101; with no masks
     * the flags come back unchanged.
     */
    fun clearFlags(flags: Int, vararg f: Int): Int {
        var res = flags
        for (b in f) {
            res = res and b.inv()
        }
        return res
    }

    @JvmStatic
    fun reportMultipleSubscription(current: Class<*>) {
        // The error goes to the global RxJava error handler instead of being thrown, so the caller
        // keeps running.
        val cname = current.name
        RxJavaPlugins.onError(
            ProtocolViolationException(
                "It is not allowed to subscribe with a(n) $cname multiple times. " +
                    "Please create a fresh instance of $cname and subscribe " +
                    "that to the target source instead."
            )
        )
    }

    /**
     * Both axes grow from 90% to full size together over 400 ms.
     */
    fun View.scaleAnime() {
        val scaleXX = ObjectAnimator.ofFloat(this, View.SCALE_X, 0.9f, 1f)
        val scaleYY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.9f, 1f)
        val set = AnimatorSet()
        set.duration = 400
        set.playTogether(scaleXX, scaleYY)
        set.start()
    }

    /**
     * Only the first bitmapBg scheme is changed; a day with no such scheme, or null schemes, is
     * left as is.
     */
    fun CalendarDay.setBitmapBgFlag(flag: Boolean) {
        schemes?.firstOrNull {
            it.scheme == "bitmapBg"
        }?.apply {
            obj = flag
        }
    }

    inline val CalendarDay.hasBitmapBg: Boolean
        get() = schemes?.firstOrNull {
            it.scheme == "bitmapBg"
        }?.obj == true

    fun CalendarDay.hasCircleBg(): Boolean {
        return schemes?.any {
            it.scheme == "calendarCircleBg"
        } == true
    }

    fun parseMemoRes(editorImageData: EditorImageData): MemoRes? {
        return if (editorImageData.isMemoUri) {
            kotlin.runCatching {
                editorImageData.url?.let { url ->
                    if (!url.isNullOrEmpty() && url.startsWith("memo://")) {
                        val uri = url.substringAfter("memo://")
                        MemoGsonUtil.gson.fromJson(uri, MemoRes::class.java)
                    } else null
                }
            }.getOrNull()
        } else null
    }


    /**
     * The raw bytes of key form the DES key; encrypt mode returns Base64 of the ciphertext,
     * decrypt mode expects Base64 input and returns the decoded text, and any exception yields
     * null.
     */
    fun desCipher(mode: Int, content: String, key: String): String? {
        try {
            val dks = SecretKeySpec(key.toByteArray(), "DES")
            val cipher = Cipher.getInstance("DES")
            cipher.init(mode, dks)
            val cipherByte = cipher.doFinal(
                if (mode == Cipher.DECRYPT_MODE) Base64.decode(content, Base64.DEFAULT)
                else content.toByteArray(Charsets.UTF_8)
            )
            return if (mode == Cipher.DECRYPT_MODE) String(cipherByte) else Base64.encodeToString(cipherByte, Base64.DEFAULT)
        } catch (e: Exception) {
        }
        return null
    }


    /**
     * Returns the value held before the add; once the counter is Long.MAX_VALUE it stays there,
     * and an overflowing sum is pinned to Long.MAX_VALUE by saturatedAdd.
     */
    fun getAndAddCapped(al: AtomicLong, i: Long): Long {
        var cur: Long
        var nxt: Long
        do {
            cur = al.get()
            if (cur == Long.MAX_VALUE) {
                return Long.MAX_VALUE
            }
            nxt = saturatedAdd(cur, i)
        } while (!al.compareAndSet(cur, nxt))
        return cur
    }

    @Suppress("WeakerAccess")
    fun orFlags(flags: Int, vararg f: Int): Int {
        var res = flags
        for (b in f) {
            res = res or b
        }
        return res
    }

    /**
     * Codes 4 and 5 become SecurityApiError; every other code becomes a plain ApiError.
     */
    fun createError(code: Int): ApiError {
        return when (code) {
            4, 5 -> SecurityApiError(code)
            else -> ApiError(code)
        }
    }

    fun wrapException(error: Throwable): ApiError {
        return when (error) {
            is java.security.GeneralSecurityException -> SecurityApiError(error)
            else -> ApiError(error)
        }
    }

    /**
     * Yields 0 when the watermark, its materialVip or that id is null.
     */
    fun getVipId(watermark: WatermarkData?) = watermark?.materialVip?.id ?: 0

    private fun String?.isMemoUri(): Boolean = !isNullOrEmpty() && startsWith("memo://")

    private fun String?.isContentUri() = !isNullOrEmpty() && startsWith("content://")

    val EditorImageData.isMemoUri
        get() = url.isMemoUri()
    val EditorImageData.isLocalUri
        get() = url.isContentUri()


    @JvmStatic
    fun dpToPx(dp: Number): Int = dp.dp()

    @JvmStatic
    fun spToPx(sp: Number): Float = sp.sp().toFloat()

    /**
     * The system display density is used, not a Context, and the product is truncated, e.g. 10 at
     * density 2.75 gives 27.
     */
    fun Number.dp(): Int {
        val dp = this.toFloat()
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    @Suppress("NOTHING_TO_INLINE")
    inline fun Number.sp() = NetworkUtils.spToPx(this.toFloat())

    fun Context.getWindowManager(): WindowManager {
        return getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Holds either nothing, one bare item or an ArrayList: null becomes newItem itself, an
     * ArrayList is appended to in place and returned, and any other single value is wrapped with
     * newItem in a new list; a lone item that is itself an ArrayList is therefore appended to, not
     * wrapped.
     */
    fun appendObject(list: Any?, newItem: Any?): Any? {
        var target = list
        val storage: Any?
        if (target == null) {
            storage = newItem
        } else if (target is ArrayList<*>) {
            storage = target
            @Suppress("UNCHECKED_CAST")
            (storage as ArrayList<Any?>).add(newItem)
        } else {
            val arrayList = ArrayList<Any?>(4)
            arrayList.add(target)
            storage = arrayList
            storage.add(newItem)
        }
        return storage
    }

    /**
     * Null input gives an empty result.
     */
    fun escapeHtml(source: CharSequence?): CharSequence {
        val out = StringBuilder()
        source?.let {
            val length = source.length
            for (i in 0 until length) {
                val chatAt = source[i]
                // Only when the next character is also a space does this one become &nbsp;, so in
                // a run of spaces the last stays plain, e.g. "a  b" becomes "a&nbsp; b".
                val hasNext = i + 1 < length && source[i + 1] == ' '
                when (chatAt) {
                    '<' -> out.append("&lt;")
                    '>' -> out.append("&gt;")
                    '&' -> out.append("&amp;")
                    '\"' -> out.append("&quot;")
                    '\'' -> out.append("&apos;")
                    ' ' -> {
                        if (hasNext) {
                            out.append("&nbsp;")
                        } else {
                            out.append(' ')
                        }
                    }
                    else -> {
                        // The high surrogate before this one already emitted the whole code point
                        // through codePointAt, e.g. U+1F600 becomes &#128512;, so this half is
                        // skipped.
                        if (Character.isLowSurrogate(chatAt) && i > 0 && Character.isHighSurrogate(source[i - 1])) {
                            // emitted together with the preceding high surrogate
                        } else if (chatAt > 0x7F.toChar()) {
                            out.append("&#")
                            out.append(Character.codePointAt(source, i))
                            out.append(';')
                        } else {
                            out.append(chatAt)
                        }
                    }
                }
            }
        }
        return out
    }

    @JvmStatic
    fun hasAnyFlag(flags: Int, vararg f: Int): Boolean {
        for (b in f) {
            if (hasAllFlags(flags, b)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun hasAllFlags(flags: Int, vararg f: Int): Boolean {
        // An empty mask list gives true.
        return f.all { (flags and it) == it }
    }

    /**
     * Reads the colour of the first calendarCircleBg scheme, falling back to defaultColor when
     * there is no such scheme.
     */
    fun getCalendarCircleColor(day: CalendarDay, defaultColor: Int = -1): Int {
        return day.schemes?.firstOrNull {
            it.scheme == "calendarCircleBg"
        }?.shcemeColor ?: defaultColor
    }

    @JvmStatic
    fun isStateOne(value: Int) = value == 1

    @JvmStatic
    fun toFlag(value: Int) = value == 1

    @JvmStatic
    fun toStateValue(value: Int) = value == 1

    /**
     * ParameterizedType is unwrapped to its raw type until a Class is reached; any other Type kind
     * throws IllegalArgumentException.
     */
    fun getRawClass(type: Type): Class<*> {
        var current = type
        while (true) {
            when (current) {
                is Class<*> -> return current
                is ParameterizedType -> current = current.rawType
                else -> throw IllegalArgumentException("TODO")
            }
        }
    }

    /**
     * A sum that wraps negative is replaced by Long.MAX_VALUE, e.g. Long.MAX_VALUE - 1 plus 5.
     */
    fun saturatedAdd(n: Long, m: Long): Long {
        val res = n + m
        return if (res < 0L) Long.MAX_VALUE else res
    }

    /**
     * String and Void count as well as the primitives and their boxed types.
     */
    fun isPrimitiveOrWrapper(c: Class<*>): Boolean {
        return c.isPrimitive || c == String::class.java || c == java.lang.Integer::class.java || c == java.lang.Long::class.java || c == java.lang.Double::class.java || c == java.lang.Float::class.java ||
            c == java.lang.Boolean::class.java || c == java.lang.Short::class.java || c == java.lang.Character::class.java || c == java.lang.Byte::class.java || c == java.lang.Void::class.java
    }

    /**
     * The comparison is case-sensitive, so "post" or null gives false.
     */
    fun hasRequestBody(method: String?): Boolean {
        return method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT"
    }

    /**
     * Returns the new value; a result below zero is reported to the RxJava error handler and
     * stored as 0, e.g. 3 minus 5 stores 0.
     */
    fun reduceRequested(al: AtomicLong, i: Long): Long {
        var cur: Long
        var nxt: Long
        do {
            cur = al.get()
            if (cur == Long.MAX_VALUE) {
                return Long.MAX_VALUE
            }
            nxt = cur - i
            if (nxt < 0L) {
                RxJavaPlugins.onError(IllegalStateException("More produced than requested: $nxt"))
                nxt = 0L
            }
        } while (!al.compareAndSet(cur, nxt))
        return nxt
    }

}

/** Density-independent pixels to pixels on this screen. */
fun dpToPx(dp: Number): Int = CalendarUtils.dpToPx(dp)

/** Density-independent pixels to pixels on this screen, as an extension of the number. */
@JvmName("dpToPxOf")
fun Number.dpToPx(): Int = CalendarUtils.dpToPx(this)

/**
 * scaleAnime is a member extension of CalendarUtils, so it can only be called with CalendarUtils
 * in scope as receiver.
 */
fun View.playScaleAnimation() = with(CalendarUtils) { scaleAnime() }
