/*
 * A grab bag of static helpers used from Java and Kotlin: hex and byte conversion, memo and
 * content URI checks, lenient string formatting, coroutine scope, cancellation and exception
 * plumbing, dp-to-pixel maths, Koin scope lookup and Kotlin/Java class bridging. It also packs
 * note-sharing restrictions into a bit field and back, and builds upgrade intents. The helpers
 * share no mutable state, so they can be called in any order from any thread, except the view
 * setters, which touch views. Several pairs are meant to round-trip: bytesToHex with hexToBytes,
 * and toShareFlags with fromShareFlags.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obnevio.lightnote.util

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.evernote.android.room.entity.MemoRes
import com.evernote.client.Account
import com.evernote.payment.PaymentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.Global
import com.evernote.ui.TierCarouselActivity
import app.prefs.runUndispatched
import app.di.KoinStarter
import di2.KoinAware
import di2.ScopedKoinAware
import inject.Injectable
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import app.reflect.KMember
import lambdas.CoroutineBlock
import android.util.Log
import app.note.NoteRestrictions
import app.note.ServiceLevel
import org.bouncycastle.crypto.CipherParameters
import reflection.Reflector
import app.remoteconfig.ConfigManager
import org.koin.core.scope.Scope

object DisplayUtil : Injectable, CipherParameters {
    /**
     * Decodes one byte per pair of hex digits; any failure returns an empty array rather than
     * throwing, so callers cannot tell bad input from empty input.
     */
    @JvmStatic
    fun hexToBytes(hex: String?): ByteArray {
        if (TextUtils.isEmpty(hex)) {
            return ByteArray(0)
        }
        val upper: String
        try {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale, so hex
            // letters always map to A–F.
            upper = hex!!.toUpperCase(Locale.ENGLISH)
        } catch (e: Throwable) {
            Log.e("HexUtil", "hex string toUpperCase exception : ${e.message}")
            return ByteArray(0)
        }
        // Odd-length input silently drops its last digit: "ABC" yields one byte, 0xAB.
        val length = upper.length / 2
        val result = ByteArray(length)
        try {
            val bytes = upper.toByteArray(Charsets.UTF_8)
            for (i in 0 until length) {
                // each pair of hex digits becomes one byte: high nibble first, then low nibble
                val high = (java.lang.Byte.decode("0x" + String(byteArrayOf(bytes[i * 2]), Charsets.UTF_8)).toInt() shl 4).toByte()
                val low = java.lang.Byte.decode("0x" + String(byteArrayOf(bytes[i * 2 + 1]), Charsets.UTF_8))
                // Worked example for "FF": high is 0xF shl 4 = 0xF0 (byte -16) and low is 15, so
                // -16 xor 15 = -1, stored as 0xFF. The xor acts like an or because the nibbles
                // never overlap.
                result[i] = (high.toInt() xor low.toInt()).toByte()
            }
            return result
        } catch (e: NumberFormatException) {
            // A single non-hex digit anywhere discards the whole result, so the caller gets an
            // empty array and never a partially filled one.
            Log.e("HexUtil", "hex string 2 byte array exception : ${e.message}")
            return ByteArray(0)
        }
    }

    @JvmStatic
    fun isContentUri(uri: String?) : Boolean{
        return uri != null && uri.isNotEmpty() && uri.startsWith("content://")
    }
    @JvmStatic
    fun isMemoUri(uri: String?) : Boolean{
        return uri != null && uri.isNotEmpty() && uri.startsWith("memo://")
    }
    @JvmStatic
    fun isPromotionActive(): Boolean {
        // A missing config value falls back to 0, which passes the comparison below, so the
        // promotion counts as active by default.
        val timestamp = ConfigManager.getInstance().getValue("promotion_version", 0).toInt()
        return 1656 >= timestamp
    }

    @JvmStatic
    fun parseMemoRes(uri: String?): MemoRes? {
        if(uri != null && uri.isNotEmpty()){
            if(uri.startsWith("memo://")){
                // Any parse failure, malformed JSON included, becomes null instead of an
                // exception.
                return Result.runCatching {
                    val json = uri.substringAfter("memo://")
                    MemoGsonUtil.gson.fromJson(json, MemoRes::class.java)
                }.getOrNull()
            }
        }
        return null
    }

    @JvmStatic
    fun <T> removeFirstOrNull(list: MutableList<T>): T? = if (list.isEmpty()) null else list.removeAt(0)

    /**
     * The three apply* helpers forward straight to the view and must run on the UI thread.
     */
    @JvmStatic
    fun applyImageResource(imageView: ImageView, res: Int) {
        imageView.setImageResource(res)
    }

    /**
     * setTextColor(Int) takes a packed ARGB color value, not a color resource id, despite the
     * parameter name.
     */
    @JvmStatic
    fun applyTextColor(textView: TextView, res: Int) {
        textView.setTextColor(res)
    }

    @JvmStatic
    fun applyTextResource(textView: TextView, res: Int) {
        textView.setText(res)
    }
    @JvmStatic
    fun coroutineToString(cont: Continuation<*>): String {
        // DispatchedContinuation has its own descriptive toString. Any other continuation gets
        // "toString@identityHash", falling back to the class name if its toString throws.
        if (cont is kotlinx.coroutines.internal.DispatchedContinuation<*>) return cont.toString()
        return runCatching { "$cont@${identityHex(cont)}" }.getOrElse { "${cont::class.java.name}@${identityHex(cont)}" }
    }
    /**
     * Replaces each "%s" in turn with the next argument, and appends leftovers in brackets. For
     * example, lenientFormat("a %s b", 1, 2) gives "a 1 b [2]": the first %s takes "1", no %s
     * follows, and "2" goes to the tail.
     */
    @JvmStatic
    fun lenientFormat(template: String, vararg args: Any?): String {
        @Suppress("UNCHECKED_CAST")
        val args = args as Array<Any?>
        var i = 0
        while (i < args.size) {
            // Arguments are converted up front and written back into the array, so each toString
            // runs exactly once even if it throws.
            args[i] = lenientToString(args[i])
            i++
        }
        // The capacity guesses 16 characters per argument, to limit regrowth of the builder.
        val builder = StringBuilder(template.length + 16 * args.size)
        var templateStart = 0
        i = 0
        while (i < args.size) {
            // Only the exact "%s" sequence is a placeholder; other % sequences are copied
            // literally, and surplus placeholders stay in the output.
            val placeholderStart: Int = template.indexOf("%s", templateStart)
            if (placeholderStart == -1) break
            builder.append(template, templateStart, placeholderStart)
            builder.append(args[i++])
            templateStart = placeholderStart + 2
        }
        builder.append(template, templateStart, template.length)

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.size) {
            builder.append(" [")
            builder.append(args[i++])
            while (i < args.size) {
                builder.append(", ")
                builder.append(args[i++])
            }
            builder.append(']')
        }
        return builder.toString()
    }
    /**
     * Never throws for a bad toString. A throwing object is rendered as "<Class@hash threw
     * ExceptionClass>" and a warning is logged.
     */
    private fun lenientToString(o: Any?): String {
        return if (o == null) {
            "null"
        } else try {
            o.toString()
        } catch (e: Exception) {
            // Default toString() behavior - see Object.toString()
            val objectToString = (o.javaClass.getName().toString() + '@'
                    + Integer.toHexString(System.identityHashCode(o)))
            Logger.getLogger("com.google.common.base.Strings")
                .logp(
                    Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                    "Exception during lenientFormat for $objectToString", e
                )
            "<" + objectToString + " threw " + e.javaClass.name + ">"
        }
    }

    @JvmStatic
    fun newCoroutineScope(context: CoroutineContext): CoroutineScope {
        // Adds a fresh Job when the context has none, so that cancelling the returned scope has a
        // Job to act on.
        return CoroutineScope(if (context[Job] != null) context else context + Job())
    }

    @JvmStatic
    fun bytesToHex(data: ByteArray?): String {
        // Null and empty input both give "", which hexToBytes turns back into an empty array.
        if (data == null || data.isEmpty()) {
            return ""
        }
        val sb = StringBuilder()
        var hex: String
        for (i in data.indices) {
            // The and 0xFF removes sign extension, so byte -1 prints as "ff" and not as a negative
            // number. Output is lower-case and two characters per byte, e.g. [0x0A, -1] gives
            // "0aff".
            hex = (data[i].toInt() and 0xFF).toString(16)
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    @JvmStatic
    fun cancelJob(context: CoroutineContext, cause: CancellationException? = null) {
        // A context without a Job is left alone rather than raising an error.
        context[Job]?.cancel(cause)
    }

    @JvmStatic
    fun cancelConsumed(channel: ReceiveChannel<*>, cause: Throwable?) {
        // A null cause cancels with null, a CancellationException is passed through as is, and any
        // other failure is wrapped, with the original set as its cause.
        val exception = if (cause == null) null else (cause as? CancellationException ?: CancellationException(
            "Channel was consumed, consumer had failed"
        ).apply { initCause(cause) })
        channel.cancel(exception)
    }

    @JvmStatic
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    fun runCoroutineScoped(block: CoroutineBlock<*, *, *>, cont: Continuation<*>): Any? {
        // Wraps the caller's continuation in a ScopeCoroutine that shares its context.
        // runUndispatched then starts the block with that coroutine as receiver and completion,
        // and its return value is handed back unchanged.
        val coroutine =  kotlinx.coroutines.internal.ScopeCoroutine(cont.context, cont as Continuation<Any?>)
        return coroutine.runUndispatched(coroutine, block as suspend kotlinx.coroutines.internal.ScopeCoroutine<Any?>.() -> Any?)
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (dp * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun getDensity(): Float = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun getWindowManager(context: Context): android.view.WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager

    @JvmStatic
    fun getNotificationManager(context: Context): android.app.NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

    @JvmStatic
    fun getLayoutInflater(context: Context): android.view.LayoutInflater = android.view.LayoutInflater.from(context)

    @JvmStatic
    fun getInputMethodManager(context: Context): android.view.inputmethod.InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager

    @JvmStatic
    fun dpToPxSystem(dp: Float): Int {
        // Uses the system-wide Resources, not a Context's, so no context is needed and any
        // per-context configuration is ignored.
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Each Int holds 32 bits: index shr 5 selects the word and index and 31 selects the bit, so
     * index 37 tests bit 5 of bits[1]. An index past the array throws.
     */
    @JvmStatic
    fun isBitSet(bits: IntArray, index: Int): Boolean = (bits[index shr 5] and (1 shl (index and 0x1f))) != 0

    @JvmStatic
    fun getSimpleClassName(any: Any): String {
        return any.javaClass.simpleName
    }

    @JvmStatic
    fun getDefaultScope(componentCallbacks: ComponentCallbacks): Scope {
        // Tried in order: the component's own Koin scope, then a ScopedKoinAware scope, then the
        // root scope of the Koin instance found by getKoinScope.
        return if (componentCallbacks is org.koin.core.scope.KoinScopeComponent) componentCallbacks.scope else if (componentCallbacks is ScopedKoinAware) componentCallbacks.scope else getKoinScope(componentCallbacks).getScope(org.koin.core.scope.ScopeDefinition.ROOT_SCOPE_ID)
    }

    @JvmStatic
    fun identityHex(any: Any?): String {
        return Integer.toHexString(System.identityHashCode(any))
    }

    /**
     * Returns PRO when EditionHelper.isChinaEdition() is true and PREMIUM otherwise;
     * createTierIntentInternal uses it as the default upsell level.
     */
    @JvmStatic
    fun getCurrentTier() = if (com.evernote.util.EditionHelper.isChinaEdition()) {
        ServiceLevel.PRO
    } else {
        ServiceLevel.PREMIUM
    }

    @JvmStatic
    fun getJavaClass(kclass: KMember<*>): Class<Any> {
        // Any KMember that is not a ClassBasedDeclarationContainer fails here with a
        // ClassCastException.
        return (kclass as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass as Class<Any>?
            ?: throw NullPointerException("null cannot be cast to non-null type java.lang.Class<T>")
    }

    @JvmStatic
    fun getJavaObjectType(kclass: KMember<*>): Class<*> {
        val jClass = (kclass as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass
        // Primitives map to their boxed types, e.g. int becomes java.lang.Integer and void becomes
        // java.lang.Void; reference types are returned unchanged.
        return if (!jClass.isPrimitive) {
            jClass
        } else when (jClass.getName()) {
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "void" -> Void::class.java
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> jClass
        }
    }

    @JvmStatic
    fun getKoinScope(componentCallbacks: ComponentCallbacks): org.koin.core.Koin {
        // A KoinAware component supplies its own Koin; every other component falls back to the
        // application-wide instance from KoinStarter.
        return if (componentCallbacks is KoinAware) componentCallbacks.koin else KoinStarter.requireApplication()
    }

    @JvmStatic
    fun toKotlinClass(cls: Class<*>): KMember<Any> {
        // Bridges a Java Class to the Kotlin reflection class object, cast to KMember so
        // getJavaClass and getJavaObjectType can take it back.
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(cls) as KMember<Any>
    }

    @JvmStatic
    fun fromShareFlags(flags: Int): NoteRestrictions? {
        // Bit 0 marks that restrictions are present, so flags 24 give null while 25 give a
        // NoteRestrictions with only isNoEmail and isNoShare set.
        if (!isFirstFlagSet(flags)) return null

        return NoteRestrictions().apply {
            // Bit layout, shared with toShareFlags: 2 is title, 4 is content, 8 is email, 0x10 is
            // share and 0x20 is public sharing.
            isNoUpdateTitle = (flags and 2) == 2
            isNoUpdateContent = (flags and 4) == 4
            isNoEmail = (flags and 8) == 8
            isNoShare = (flags and 0x10) == 16
            isNoSharePublicly = (flags and 0x20) == 32
        }
    }

    @JvmStatic
    fun toShareFlags(restrictions: NoteRestrictions?): Int {
        if (restrictions == null) return 0

        // Always sets the presence bit, so non-null restrictions with no flags set still encode as
        // 1, and null encodes as 0. Both values round-trip through fromShareFlags.
        var flags = 1

        if (restrictions.isNoUpdateTitle) flags = flags or 2
        if (restrictions.isNoUpdateContent) flags = flags or 4
        if (restrictions.isNoEmail) flags = flags or 8
        if (restrictions.isNoShare) flags = flags or 0x10
        if (restrictions.isNoSharePublicly) flags = flags or 0x20

        return flags
    }

    @JvmStatic
    fun createTierIntent(account: Account, context: Activity, serviceLevel: ServiceLevel?, reason: String?): Intent {
        return createTierIntentInternal(account, context, serviceLevel, reason, true)
    }

    @JvmStatic
    fun createTierIntentInternal(account: Account, context: Activity, serviceLevel: ServiceLevel?, reason: String?, svipFirst: Boolean): Intent {
        // A null level falls back to getCurrentTier().
        val serviceLevelToUpsell = serviceLevel ?: getCurrentTier()
        // The account's info decides which carousel to open; svipFirst only matters for the new
        // one.
        val newFormat = account.info.usesNewTierCarousel()

        return if (newFormat) {
            if (svipFirst) {
                NewTierCarouselActivity.createOpaqueIntentSvipFirst(account, context, true, serviceLevelToUpsell, reason)
            } else {
                NewTierCarouselActivity.createOpaqueIntent(account, context, true, serviceLevelToUpsell, reason)
            }
        } else {
            // The older carousel is never given PRO; it is downgraded to PREMIUM there.
            val sl = if (serviceLevelToUpsell === ServiceLevel.PRO) ServiceLevel.PREMIUM else serviceLevelToUpsell
            TierCarouselActivity.createIntent(account, context, true, sl, reason)
        }
    }

    /** The payment screen of [serviceLevel] under [offerCode] for [account]: PaymentActivity, which loads its tier's prices itself. */
    @JvmStatic
    fun createPaymentIntent(account: Account, context: Activity, serviceLevel: ServiceLevel?, offerCode: String?): Intent =
        Global.accountManager().putAccountInIntent(
            Intent(context, PaymentActivity::class.java)
                .putExtra("servicelevel", serviceLevel)
                .putExtra("paymentOfferCode", offerCode)
                .putExtra("paymentMethod", "paymentIntentExtraYearly"), account)

    @JvmStatic
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
        try {
            // When the context holds a handler it takes the exception and the global handler is
            // skipped.
            context[CoroutineExceptionHandler]?.let {
                it.handleException(context, exception)
                return
            }
        } catch (t: Throwable) {
            // If the handler rethrows the very same exception it is passed on unchanged. Otherwise
            // the handler's failure is reported, with the original exception attached as
            // suppressed, so neither is lost.
            val cause = if (exception === t) exception else {
                RuntimeException("Exception while trying to handle coroutine exception", t).also {
                    it.addSuppressed(exception)
                }
            }
            kotlinx.coroutines.handleCoroutineException(context, cause)
            return
        }
        // Reached only when the context has no CoroutineExceptionHandler.
        kotlinx.coroutines.handleCoroutineException(context, exception)
    }

    // bit 0 marks that the restriction flags are present
    @JvmStatic
    fun isFirstFlagSet(flags: Int) = (flags and 1) == 1

    @JvmStatic
    fun getSystemProperty(key: String): String? {
        // Reads android.os.SystemProperties.get(String) through reflection.
        val method = Reflector.forName("android.os.SystemProperties")
            .method("get", String::class.java)
        val invoke = method.call(key)
        // When the reflective call reports failure, the result is null rather than an exception.
        return if (invoke.success) invoke.value as String? else null
    }

    // Looks the curve up in each named-curve table in turn
    @JvmStatic
    fun getCurveParamsByOid(oid: org.bouncycastle.asn1.ASN1ObjectIdentifier): org.bouncycastle.asn1.x9.X9ECParameters? =
        org.bouncycastle.asn1.x9.ECNamedCurveTable.getByOID(oid)
}
