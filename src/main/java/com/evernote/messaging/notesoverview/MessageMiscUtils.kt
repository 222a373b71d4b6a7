/*
 * Collects standalone helpers for the notes overview: a combiner for group orders, numeric and hex
 * conversions, a channel factory that picks an implementation from capacity and overflow strategy,
 * coroutine start and resume helpers that hand synchronous failures to a continuation, and a popup
 * placement routine that opens below or above its anchor depending on the room left. The
 * file-level suppression is what lets it construct kotlinx.coroutines' internal channel classes
 * and call resumeCancellableWith directly. The helpers do not depend on each other, except that
 * HexUtil delegates to bytesToHex.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("MessageMiscUtils")

package com.evernote.messaging.notesoverview

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.obnevio.lightnote.R
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ArrayChannel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedChannel
import kotlinx.coroutines.channels.LinkedListChannel
import kotlinx.coroutines.channels.RendezvousChannel
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import io.reactivex.functions.BiFunction

// combines an order type and a reverse flag into one order object
val combineOrders = BiFunction<NoteGroup.GroupOrderType, Boolean, MessageAttachmentGroupOrder> { type, reversed ->
    MessageAttachmentGroupOrder(type, reversed)
}

/** Returns true if the sequence is empty or null. */
fun CharSequence?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

/** Returns true if `method` requires a body. */
fun permitsRequestBody(method: String) = !(method == "GET" || method == "HEAD")

/** Compares two objects. Return whether two objects are equal. */
fun Any?.objectsEqual(other: Any?): Boolean = this === other || this == other

/**
 *  Returns the smallest power of two ≥ [x]. (next power-of-two)
 */
fun ceilPowerOf2(x: Int) = 1 shl (Integer.SIZE - Integer.numberOfLeadingZeros(x - 1))

/**
 * Zero maps to zero and any other value goes through a linear map, so progress 10 gives 25 + 2 * 3
 * = 31.
 */
fun scaleFontSize(progress: Double) = when (progress) {
    0.0 -> 0.0
    else -> 25 + (progress - 8) * 3
}

/**
 * Same shape as scaleFontSize with other constants: zero stays zero, otherwise progress 40 gives
 * 194 + 10 * 3.62 = 230.2.
 */
fun scaleDimension(progress: Double) = when (progress) {
    0.0 -> 0.0
    else -> 194 + (progress - 30) * 3.62
}

/**
 * Writes two lower-case hex digits per byte in input order, so the output is always twice as long
 * as the input.
 */
fun bytesToHex(bytes: ByteArray): String {
    val builder = StringBuilder()
    for (data in bytes) {
        // Masking turns the signed byte into 0..255; without it byte -1 would sign-extend and
        // print as ffffffff instead of ff.
        val h = data.toInt() and 0xff
        // toHexString drops leading zeros, so byte 10 would print as a without this pad instead of
        // 0a.
        if (h < 16) builder.append('0')
        builder.append(Integer.toHexString(h))
    }
    return builder.toString()
}

var initialized = false
var publicKey =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB"
val cropStyleable = intArrayOf(
    R.attr.cropAspectRatioX, R.attr.cropAspectRatioY, R.attr.cropAutoZoomEnabled,
    R.attr.cropBackgroundColor, R.attr.cropBorderCornerColor,
    R.attr.cropBorderCornerLength, R.attr.cropBorderCornerOffset,
    R.attr.cropBorderCornerThickness, R.attr.cropBorderLineColor,
    R.attr.cropBorderLineThickness, R.attr.cropFixAspectRatio,
    R.attr.cropFlipHorizontally, R.attr.cropFlipVertically,
    R.attr.cropGuidelines, R.attr.cropGuidelinesColor,
    R.attr.cropGuidelinesThickness, R.attr.cropInitialCropWindowPaddingRatio,
    R.attr.cropMaxCropResultHeightPX, R.attr.cropMaxCropResultWidthPX,
    R.attr.cropMaxZoom, R.attr.cropMinCropResultHeightPX,
    R.attr.cropMinCropResultWidthPX, R.attr.cropMinCropWindowHeight,
    R.attr.cropMinCropWindowWidth, R.attr.cropMultiTouchEnabled,
    R.attr.cropSaveBitmapToInstanceState, R.attr.cropScaleType,
    R.attr.cropShape, R.attr.cropShowCropOverlay, R.attr.cropShowProgressBar,
    R.attr.cropSnapRadius, R.attr.cropTouchRadius
)


/**
 * Creates a channel for the given [capacity] and [onBufferOverflow] strategy.
 * [onUndeliveredElement] is accepted but not passed on to the created channel.
 */
fun <E> createChannel(
        capacity: Int = Channel.RENDEZVOUS,
        onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
        onUndeliveredElement: ((E) -> Unit)? = null
): Channel<E> =
        when (capacity) {

            // Unlimited capacity gets a linked-list channel, and the overflow strategy is not
            // consulted.
            Channel.UNLIMITED -> LinkedListChannel<E>(null)

            // A drop strategy has nothing to drop from a zero-slot channel, so that case becomes a
            // one-slot array channel using the strategy.
            Channel.RENDEZVOUS -> when (onBufferOverflow) {
                BufferOverflow.SUSPEND -> RendezvousChannel<E>(null)


                else -> ArrayChannel<E>(
                    1,
                    onBufferOverflow,
                    null
                )
            }

            Channel.CONFLATED -> {
                // Conflated already keeps only the latest element, so a non-default strategy makes
                // require throw IllegalArgumentException.
                require(onBufferOverflow == BufferOverflow.SUSPEND) {
                    "CONFLATED capacity cannot be used with non-default onBufferOverflow"
                }
                ConflatedChannel<E>(null)
            }

            // With a drop strategy BUFFERED shrinks to a single slot, so BUFFERED with DROP_LATEST
            // holds at most one pending element.
            Channel.BUFFERED -> when (onBufferOverflow) {
                BufferOverflow.SUSPEND -> ArrayChannel<E>(
                    Channel.CHANNEL_DEFAULT_CAPACITY,
                    onBufferOverflow,
                    null
                )

                else -> ArrayChannel<E>(1, onBufferOverflow, null)
            }

            else -> {
                // a single-element buffer that drops the oldest element behaves as a conflated channel
                if (capacity == 1 && onBufferOverflow == BufferOverflow.DROP_OLDEST)
                    ConflatedChannel<E>(null)
                else
                    ArrayChannel<E>(capacity, onBufferOverflow, null)
            }
        }


/**
 * Saturates instead of wrapping: 3_000_000_000L gives Int.MAX_VALUE, where toInt() alone would
 * give -1294967296.
 */
fun Long.clampToInt(): Int =
        when {
            this > Int.MAX_VALUE -> Int.MAX_VALUE
            this < Int.MIN_VALUE -> Int.MIN_VALUE
            else -> this.toInt()
        }

/**
 * Resumes this continuation through its dispatcher; a failure is passed on to [caller].
 *
 * @see resumeCancellableWith
 */
@OptIn(InternalCoroutinesApi::class)
fun Continuation<Unit>.resumeSafely(caller: Continuation<Unit>) {
    try {
        // intercepted() wraps this continuation with its context's dispatcher so the resume goes
        // through it; the null argument attaches no cancellation handler, and only exceptions
        // thrown during this call reach the catch.
        intercepted().resumeCancellableWith(Result.success(Unit), null)
    } catch (e: Throwable) {
        caller.resumeWithException(e)
    }
}

/**
 * Starts this suspending function with [receiver]; a failure is passed on to [completion].
 * [onCancellation] is accepted but not used.
 */
@OptIn(InternalCoroutinesApi::class)
fun <T, R> (suspend (T) -> R).startCoroutineSafely(
        receiver: T,
        completion: Continuation<R>,
        onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // createCoroutineUnintercepted builds the coroutine without running it; intercepting and
        // resuming with Unit starts the body, and its final result or exception goes to
        // completion.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), null)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}


/**
 * Requires the content view to be a ViewGroup whose first child supplies the padding and size used
 * for placement.
 */
inline fun showPopupAligned(popup: PopupWindow, anchor: View, activity: Activity) {

    // The popup is not laid out yet, so this pass fills the measured sizes read below; UNSPECIFIED
    // lets the content report its natural size.
    popup.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

    // dynamically get the content view
    val contentView = popup.contentView
    contentView as ViewGroup
    val innerContainer = contentView.getChildAt(0)

    val start = innerContainer.paddingStart
    val end = innerContainer.paddingEnd
    val top = innerContainer.paddingTop
    val bottom = innerContainer.paddingBottom
    val width = innerContainer.measuredWidth
    val height = innerContainer.measuredHeight

    LayoutLog.d("real content view width = $width," +
            "paddingStart = $start," +
            "paddingEnd = $end," +
            "paddingTop = $top," +
            "paddingBottom = $bottom," +
            "height = $height")

    val anchorRect = Rect()
    // Gives the anchor's visible bounds in root-view coordinates, whose bottom is compared with
    // the decor height below.
    anchor.getGlobalVisibleRect(anchorRect)

    LayoutLog.d("rect = $anchorRect")

    val screenHeight = activity.window.decorView.height

    LayoutLog.d("screenHeight = $screenHeight")

    // xoff pulls the popup left by content width less end padding, e.g. 400 and 24 give -376. If
    // the room under the anchor is less than the content height it opens above: decor 2000, anchor
    // bottom 1900, anchor height 80, content 300, bottom padding 16 give 100 < 300, so yoff = -(80
    // + 300) + 16 = -364; otherwise yoff lifts it by the top padding.
    popup.showAsDropDown(
            // anchor
            anchor,
            // xoff
            -(width - end),
            // yoff
            if (screenHeight - anchorRect.bottom < height)
                -(anchorRect.height() + height) + bottom
            else
                -top,
            Gravity.END
    )
}

/** Lower-case hex of bytes, as resource hashes are written. */
object HexUtil {
    /**
     * Lets Java call HexUtil.encode directly; a null array yields empty output instead of
     * throwing.
     */
    @JvmStatic
    fun encode(bytes: ByteArray?): String = if (bytes == null) "" else bytesToHex(bytes)
}
