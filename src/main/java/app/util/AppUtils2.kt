/*
 * Static helpers used across the app, grouped by concern rather than by one shared flow.
 * notebookRestrictionsFromFlags and notebookRestrictionsToFlags pack notebook sharing restrictions
 * into an int and back with the same bit layout, and workspaceFromCursor uses the decoder for its
 * restrictions column. The three Rx helpers, onNextSerialized, onErrorSerialized and
 * onCompleteSerialized, work together through a work-in-progress counter and an error container.
 * The caller owns both and must pass the same pair to every call for one observer. The hex
 * formatters, lenient formatting, MIME type resolution, bitmap helpers and theme key lookups are
 * independent and keep no state; the only mutable field here is cachedString.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.TrafficStats
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import com.evernote.util.EditionHelper
import app.remoteconfig.ConfigManager
import app.di.error.DefinitionOverrideException
import app.di.ext.ClassNames
import app.di.qualifier.ScopeQualifier
import app.note.CanMoveRestrictions
import app.note.CanMoveToContainer
import app.note.SharingRestrictions
import app.preference.PreferenceStore
import app.reactive.RxObserver
import app.reactive.plugins.RxErrorHooks
import app.reflect.ReflectField
import app.reflect.ReflectUtil
import app.request.RequestLog
import app.request.Status
import app.result.ResultStatus
import app.source.SourceHolder
import app.theme.model.ThemeType
import app.workspace.WorkspaceType
import bootstrap.BootstrapUrls
import com.evernote.client.Account
import workspacedata.WorkspaceRestrictions
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.javascript.CeCommand
import com.evernote.util.Global
import com.meizu.cloud.pushsdk.util.MinSdkChecker
import com.obnevio.lightnote.R
import io.reactivex.internal.util.AtomicThrowable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.CompletedWithCancellation
import org.json.JSONObject
import org.koin.core.definition.BeanDefinition

object AppUtils2 {
    @JvmField
    var cachedString: String? = null

    /**
     * Builds banners from a remote config value that holds a JSON object with a "banners" array of
     * objects. It returns null when the current account's info is not premium or the config value
     * is empty; otherwise it returns the list of kept banners, which may be empty.
     */
    @JvmStatic
    fun getAdBannerList(): MutableList<BootstrapUrls>? {
        val manager = Global.accountManager()
        val account = manager.account
        val info = account.info()
        if(!info.isPremium) return null
        val configKey = "personal_center_ad_banner_list"
        val bannerStr = ConfigManager.getInstance()
            .getValue(configKey, "")
        val bannerList = mutableListOf<BootstrapUrls>()
        // bannerList is created before this check, but an empty config value still returns null
        // rather than an empty list.
        if (TextUtils.isEmpty(bannerStr)) return null
        try {
            val jsonObject = JSONObject(bannerStr)
            val banners = jsonObject.getJSONArray("banners")
            val length = banners.length()
            for (index in 0 until length) {
                val banner = banners.getJSONObject(index)
                val ad = BootstrapUrls()
                // Each banner's imgUrl, purchaseUrl and backgroundColor strings are stored in the
                // chinaUrl, intlUrl and serviceUrl fields. optString yields an empty string for a
                // missing key instead of throwing.
                ad.chinaUrl = banner.optString("imgUrl")
                ad.intlUrl = banner.optString("purchaseUrl")
                ad.serviceUrl = banner.optString("backgroundColor")
                // Entries that isIncomplete rejects are skipped, and the loop goes on with the
                // next one.
                if (ad.isIncomplete()) {
                    continue
                }
                bannerList.add(ad)
            }
        } catch (e: Exception) {
            // Malformed JSON or a missing "banners" array ends up here. Banners added before the
            // failure are still returned, so the result can be a partial or empty list, never
            // null.
            e.printStackTrace()
        }

        return bannerList
    }

    /**
     * Media mounted read-only also counts as available, so a true result does not mean the storage
     * can be written.
     */
    @JvmStatic
    fun isExternalStorageAvailable(): Boolean {
        val status = Environment.getExternalStorageState()
        if (status == null || status.isEmpty()) {
            return false
        }

        var isMounted = false

        if (status == Environment.MEDIA_MOUNTED || status == Environment.MEDIA_MOUNTED_READ_ONLY) {
            isMounted = true
        }

        return isMounted && (Environment.getExternalStorageDirectory() != null)
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; when no view has focus,
     * nothing happens. flags is passed unchanged to hideSoftInputFromWindow.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity, flags: Int = 0) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = activity.currentFocus
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.windowToken, flags)
        }
    }

    /**
     * Draws a grid of tiles (indexed [row][column]) onto one bitmap; the last column and the
     * bottom row may only be partially used, as given by [lastColumnWidth] and [lastRowHeight].
     */
    @JvmStatic
    fun stitchBitmaps(
        bitmapMatrix: ArrayList<ArrayList<Bitmap>>, columnCount: Int, lastColumnWidth: Int,
        rowCount: Int, lastRowHeight: Int, parentWidth: Int, parentHeight: Int,
    ): Bitmap {
        // The output bitmap is parentWidth by parentHeight in ARGB_8888; any area that no tile
        // covers stays transparent.
        val canvas = Bitmap.createBitmap(parentWidth, parentHeight, Bitmap.Config.ARGB_8888)
        val canvas1 = Canvas(canvas)
        val paint = Paint()
        var i = 0
        while (i < rowCount) {
            for (j in 0 until columnCount) {
                // bitmapMatrix must hold at least rowCount rows of columnCount tiles each, or this
                // indexing throws.
                val bitmap = bitmapMatrix[i][j]

                var isBottomRow: Boolean
                val isLastColumn: Boolean

                // A lastRowHeight or lastColumnWidth of zero means the edge tiles are drawn at
                // full size through the else branch.
                isBottomRow = i == rowCount - 1 && lastRowHeight > 0
                isLastColumn = j == columnCount - 1 && lastColumnWidth > 0

                val dst: RectF
                val src: Rect
                if (isBottomRow || isLastColumn) {
                    // Edge tiles are cropped from their bottom and right ends, keeping the
                    // trailing part. With 100x100 tiles and lastColumnWidth 40, column 2 copies
                    // source x 60..100 to destination x 200..240.
                    val srcTop = if (isBottomRow) bitmap.getHeight() - lastRowHeight else 0
                    val srcLeft = if (isLastColumn) bitmap.getWidth() - lastColumnWidth else 0
                    src = Rect(srcLeft, srcTop, bitmap.getWidth(), bitmap.getHeight())
                    // Positions multiply this tile's own width and height by its index, so every
                    // tile is assumed to be the same size.
                    val dstLeft = j * bitmap.getWidth().toFloat()
                    val dstTop = i * bitmap.getHeight().toFloat()
                    val dstWidth = (if (isLastColumn) lastColumnWidth else bitmap.getWidth()).toFloat()
                    val dstHeight = (if (isBottomRow) lastRowHeight else bitmap.getHeight()).toFloat()
                    dst = RectF(
                        dstLeft,
                        dstTop,
                        j * bitmap.getWidth().toFloat() + dstWidth,
                        i * bitmap.getHeight().toFloat() + dstHeight
                    )
                } else {
                    src = Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())
                    dst = RectF(
                        j * bitmap.getWidth().toFloat(),
                        i * bitmap.getHeight().toFloat(),
                        (j + 1) * bitmap.getWidth().toFloat(),
                        (i + 1) * bitmap.getHeight().toFloat()
                    )
                }

                canvas1.drawBitmap(bitmap, src, dst, paint)
            }
            i++
        }
        return canvas
    }


    /**
     * Scales both axes by height divided by the original height, which keeps the aspect ratio: a
     * 300x200 bitmap scaled to height 100 becomes 150x100. The final false argument turns
     * filtering off.
     */
    @JvmStatic
    fun scaleBitmapToHeight(bitmap: Bitmap, height: Int): Bitmap {
        val scale = 1.0f * height / bitmap.getHeight()
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.getWidth(),
            bitmap.getHeight(),
            matrix,
            false
        )
    }

    /**
     * Every read looks up android.os.BuildExt by reflection and invokes isProductInternational;
     * the result is not cached.
     */
    @JvmStatic
    val PRODUCT_INTERNATIONAL_FLAG: ReflectField?
        get() = ReflectUtil.forName("android.os.BuildExt")
            .method("isProductInternational").invoke()

    /**
     * Null restrictions count as not editable. Otherwise editing is allowed only when neither
     * creating nor updating notes is blocked.
     */
    @JvmStatic
    fun canEditNotes(sharingRestrictions: SharingRestrictions?): Boolean {
        if (sharingRestrictions == null) {
            return false
        }
        return !(sharingRestrictions.isNoCreateNotes || sharingRestrictions.isNoUpdateNotes)
    }

    /**
     * Decodes a packed int into SharingRestrictions, one bit per boolean. It is the inverse of
     * notebookRestrictionsToFlags, so a bit added or moved in one must be changed in the other
     * too.
     */
    @JvmStatic
    fun notebookRestrictionsFromFlags(flags: Int): SharingRestrictions {
        val ret: SharingRestrictions = SharingRestrictions()
        ret.isNoCreateNotes = ((flags and 0x01) == 0x01)
        ret.isNoCreateSharedNotebooks = ((flags and 0x02) == 0x02)
        ret.isNoCreateTags = ((flags and 0x04) == 0x04)
        ret.isNoExpungeNotebook = ((flags and 0x10) == 0x10)
        ret.isNoExpungeNotes = ((flags and 0x20) == 0x20)
        ret.isNoExpungeTags = ((flags and 0x40) == 0x40)
        ret.isNoPublishToBusinessLibrary = ((flags and 0x80) == 0x80)
        ret.isNoPublishToPublic = ((flags and 0x100) == 0x100)
        ret.isNoReadNotes = ((flags and 0x200) == 0x200)
        ret.isNoSendMessageToRecipients = ((flags and 0x400) == 0x400)
        ret.isNoSetDefaultNotebook = ((flags and 0x800) == 0x800)
        ret.isNoSetNotebookStack = ((flags and 0x1000) == 0x1000)
        ret.isNoSetParentTag = ((flags and 0x2000) == 0x2000)
        ret.isNoShareNotes = ((flags and 0x4000) == 0x4000)
        ret.isNoUpdateNotebook = ((flags and 0x8000) == 0x8000)
        ret.isNoUpdateNotes = ((flags and 0x10000) == 0x10000)
        ret.isNoUpdateTags = ((flags and 0x20000) == 0x20000)
        // isNoEmailNotes is read from bit 0x08, the bit notebookRestrictionsToFlags writes for it.
        ret.isNoEmailNotes = ((flags and 0x08) == 0x08)
        ret.isNoRenameNotebook = ((flags and 0x40000) == 0x40000)
        ret.isNoSetInMyList = ((flags and 0x80000) == 0x80000)
        ret.isNoSetReminderNotifyEmail = ((flags and 0x100000) == 0x100000)
        ret.isNoSetReminderNotifyInApp = ((flags and 0x200000) == 0x200000)
        ret.isNoSetRecipientSettingsStack = ((flags and 0x400000) == 0x400000)
        val moveRestrictions: CanMoveRestrictions = CanMoveRestrictions()
        // The move restriction spans two bits. If 0x800000 is clear, the result is CAN_BE_MOVED
        // whatever 0x1000000 holds. If 0x800000 is set with 0x1000000, it is
        // INSUFFICIENT_CONTAINER_PRIVILEGE; set alone, it is INSUFFICIENT_ENTITY_PRIVILEGE.
        // Example: 0x1800000 decodes to the container privilege case.
        if ((flags and 0x800000) != 0x800000) {
            moveRestrictions.canMoveToContainer = CanMoveToContainer.CAN_BE_MOVED
        } else if ((flags and 0x1000000) == 0x1000000) {
            moveRestrictions.canMoveToContainer = CanMoveToContainer.INSUFFICIENT_CONTAINER_PRIVILEGE
        } else {
            moveRestrictions.canMoveToContainer = CanMoveToContainer.INSUFFICIENT_ENTITY_PRIVILEGE
        }
        ret.canMoveToContainerRestrictions = moveRestrictions
        ret.isNoCanMoveNote = ((flags and 0x2000000) == 0x2000000)
        return ret
    }

    /**
     * Each true boolean ORs in its own bit and a false one leaves that bit zero, so the result
     * holds only the restrictions that are set.
     */
    @JvmStatic
    fun notebookRestrictionsToFlags(restrictions: SharingRestrictions): Int {
        var flags = 0
        if (restrictions.isNoCreateNotes) flags = flags or 0x01
        if (restrictions.isNoCreateSharedNotebooks) flags = flags or 0x02
        if (restrictions.isNoCreateTags) flags = flags or 0x04
        // This is the only place 0x08 is written. notebookRestrictionsFromFlags reads it back
        // into isNoEmailNotes.
        if (restrictions.isNoEmailNotes) flags = flags or 0x08
        if (restrictions.isNoExpungeNotebook) flags = flags or 0x10
        if (restrictions.isNoExpungeNotes) flags = flags or 0x20
        if (restrictions.isNoExpungeTags) flags = flags or 0x40
        if (restrictions.isNoPublishToBusinessLibrary) flags = flags or 0x80
        if (restrictions.isNoPublishToPublic) flags = flags or 0x100
        if (restrictions.isNoReadNotes) flags = flags or 0x200
        if (restrictions.isNoSendMessageToRecipients) flags = flags or 0x400
        if (restrictions.isNoSetDefaultNotebook) flags = flags or 0x800
        if (restrictions.isNoSetNotebookStack) flags = flags or 0x1000
        if (restrictions.isNoSetParentTag) flags = flags or 0x2000
        if (restrictions.isNoShareNotes) flags = flags or 0x4000
        if (restrictions.isNoUpdateNotebook) flags = flags or 0x8000
        if (restrictions.isNoUpdateNotes) flags = flags or 0x10000
        if (restrictions.isNoUpdateTags) flags = flags or 0x20000
        if (restrictions.isNoRenameNotebook) flags = flags or 0x40000
        if (restrictions.isNoSetInMyList) flags = flags or 0x80000
        if (restrictions.isNoSetReminderNotifyEmail) flags = flags or 0x100000
        if (restrictions.isNoSetReminderNotifyInApp) flags = flags or 0x200000
        if (restrictions.isNoSetRecipientSettingsStack) flags = flags or 0x400000
        val moveRestrictions = restrictions.canMoveToContainerRestrictions
        // A null move restriction, CAN_BE_MOVED or any other value writes neither move bit. The
        // decoder reads that back as a non-null CAN_BE_MOVED, so a null does not survive a round
        // trip.
        if (moveRestrictions != null) {
            val value = moveRestrictions.canMoveToContainer
            if (value === CanMoveToContainer.INSUFFICIENT_CONTAINER_PRIVILEGE) {
                // Container privilege sets both bits and entity privilege sets only 0x800000,
                // matching the order of checks in notebookRestrictionsFromFlags.
                flags = flags or 0x800000
                flags = flags or 0x1000000
            } else if (value === CanMoveToContainer.INSUFFICIENT_ENTITY_PRIVILEGE) {
                flags = flags or 0x800000
            }
        }
        // 0x2000000 is also the bit that isNotCanMoveNote tests.
        if (restrictions.isNoCanMoveNote) flags = flags or 0x2000000
        return flags
    }

    /**
     * Restrictions that allow reading and e-mailing notes but nothing else.
     */
    @JvmStatic
    fun readOnlyRestrictions(): SharingRestrictions {
        // Encoded with notebookRestrictionsToFlags, these restrictions leave 0x08, 0x200 and
        // 0x1000000 clear and set every other defined bit, including 0x800000 and 0x2000000.
        val ret = SharingRestrictions()
        ret.isNoCreateNotes = true
        ret.isNoCreateSharedNotebooks = true
        ret.isNoCreateTags = true
        ret.isNoEmailNotes = false
        ret.isNoExpungeNotebook = true
        ret.isNoExpungeNotes = true
        ret.isNoExpungeTags = true
        ret.isNoPublishToBusinessLibrary = true
        ret.isNoPublishToPublic = true
        ret.isNoReadNotes = false
        ret.isNoSendMessageToRecipients = true
        ret.isNoSetDefaultNotebook = true
        ret.isNoSetNotebookStack = true
        ret.isNoSetParentTag = true
        ret.isNoSetInMyList = true
        ret.isNoShareNotes = true
        ret.isNoUpdateNotebook = true
        ret.isNoUpdateNotes = true
        ret.isNoUpdateTags = true
        ret.isNoRenameNotebook = true
        ret.isNoSetReminderNotifyInApp = true
        ret.isNoSetReminderNotifyEmail = true
        ret.isNoSetRecipientSettingsStack = true
        ret.isNoCanMoveNote = true
        val moveRestrictions = CanMoveRestrictions()
        moveRestrictions.canMoveToContainer = CanMoveToContainer.INSUFFICIENT_ENTITY_PRIVILEGE
        ret.canMoveToContainerRestrictions = moveRestrictions
        return ret
    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row. Each
     * column is looked up by name, and a column missing from the projection makes getColumnIndex
     * return -1.
     */
    @JvmStatic
    fun workspaceFromCursor(cursor: Cursor): Workspace {
        val guid: String = cursor.getString(cursor.getColumnIndex("guid"))
        val contactId = EditionHelper.getIntColumn(cursor, "contact_id")
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val backingNotebookGuid = cursor.getString(cursor.getColumnIndex("backing_notebook_guid"))
        val serviceCreated: Long = cursor.getLong(cursor.getColumnIndex("service_created"))
        val serviceUpdated: Long = cursor.getLong(cursor.getColumnIndex("service_updated"))
        val userId = EditionHelper.getIntColumn(cursor, "user_id")
        val usn = cursor.getInt(cursor.getColumnIndex("usn"))
        val sharingUpdateCounter = EditionHelper.getIntColumn(cursor, "sharing_update_counter")
        // Both restriction columns hold packed flag ints; the notebook one is decoded by
        // notebookRestrictionsFromFlags above.
        val workspaceRestrictions =
            WorkspaceRestrictions.fromFlags(cursor.getInt(cursor.getColumnIndex("workspace_restrictions")))
        val notebookRestrictions =
            notebookRestrictionsFromFlags(cursor.getInt(cursor.getColumnIndex("notebook_restrictions")))
        // Only a stored value of exactly 1 counts as dirty; 0 or any other value gives false.
        val isDirty = cursor.getInt(cursor.getColumnIndex("is_dirty")) == 1
        val descriptionText = cursor.getString(cursor.getColumnIndex("description_text"))
        val workspaceType = WorkspaceType.findByValue(cursor.getInt(cursor.getColumnIndex("workspace_type")))
        return Workspace(
            guid, contactId, name, backingNotebookGuid, serviceCreated, serviceUpdated, userId, usn,
            sharingUpdateCounter, workspaceRestrictions, notebookRestrictions,
            isDirty = isDirty, descriptionText = descriptionText, workspaceType = workspaceType
        )
    }

    /**
     * True only when the account info reports premium and the account is also local; either one
     * being false gives false.
     */
    @JvmStatic
    fun isPremiumAccount(account: Account): Boolean {
        return account.info().isPremium && account.isLocal
    }

    /**
     * Truncates toward zero rather than rounding: 3 dp at density 2.625 is 7.875, which returns 7.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Attribute ids kept in a fixed order. Each entry's position is its index in this array, so
     * inserting or reordering entries shifts every later index.
     */
    @JvmField
    val tapTargetAttrs = intArrayOf(
        R.attr.autoDismiss,
        R.attr.autoFinish,
        R.attr.backgroundColour,
        R.attr.captureTouchEventOnFocal,
        R.attr.captureTouchEventOutsidePrompt,
        R.attr.focalColour,
        R.attr.focalRadius,
        R.attr.focalToTextPadding,
        R.attr.iconColourFilter,
        R.attr.maxTextWidth,
        R.attr.primaryText,
        R.attr.primaryTextColour,
        R.attr.primaryTextFontFamily,
        R.attr.primaryTextSize,
        R.attr.primaryTextStyle,
        R.attr.primaryTextTypeface,
        R.attr.secondaryText,
        R.attr.secondaryTextColour,
        R.attr.secondaryTextFontFamily,
        R.attr.secondaryTextSize,
        R.attr.secondaryTextStyle,
        R.attr.secondaryTextTypeface,
        R.attr.tapTargetIconTint,
        R.attr.tapTargetIconTintMode,
        R.attr.target,
        R.attr.textPadding,
        R.attr.textSeparation
    )

    /**
     * Closes the response's source unless the request type is 4 or the holder, its response or the
     * source is null. A close that fails is logged and not rethrown.
     */
    @JvmStatic
    fun closeSourceQuietly(sourceHolder: SourceHolder?, status: Status) {
        if (status.requestType() != 4 && (sourceHolder != null) && (sourceHolder.response() != null) && (sourceHolder.response()
                .source() != null)
        ) {
            try {
                sourceHolder.response().source().close()
            } catch (e: Exception) {
                RequestLog.error("Unable to close source data")
            } finally {
                // The thread's traffic stats tag is cleared after the close attempt whether or not
                // it failed, but only when MinSdkChecker.isSupportNotificationChannel returns
                // true.
                if (MinSdkChecker.isSupportNotificationChannel()) {
                    TrafficStats.clearThreadStatsTag()
                }
            }
        }
    }

    /**
     * Keeps persistence values 1 and 2; anything else becomes 1 (NORMAL).
     */
    @JvmStatic
    fun sanitizePersistence(flags: Int, logWarnings: Boolean): Int {
        // Only the low byte is examined and higher bits are dropped. For example, 0x102 becomes 2,
        // while 0x103 becomes 3, which is invalid and returns 1.
        var loggedFlags = flags and 0xFF
        if (loggedFlags != 1 && loggedFlags != 2) {
            // A zero low byte falls back to 1 without a warning; any other invalid value logs a
            // warning only when logWarnings is true.
            if (loggedFlags != 0 && logWarnings) {
                Log.w("AppCenter", "Invalid value=$loggedFlags for persistence flag, using NORMAL as a default.")
            }
            loggedFlags = 1
        }
        return loggedFlags
    }

    /**
     * Splits the stored string on '|' and drops empty pieces, so "a||b" yields two Uris. Uri.parse
     * does not validate its input, so every non-empty piece becomes a Uri.
     */
    @JvmStatic
    fun getUriList(preferenceStore: PreferenceStore, key: String): MutableList<Uri> {
        val value = preferenceStore.getString(key, "")
        val split = value.split("|")
        return split.filter { it.isNotEmpty() }
            .map {
                Uri.parse(it)
            }
            .toMutableList()
    }

    /**
     * HashSet.add keeps the existing equal element and returns false. With the override option,
     * the old definition is removed and the new one added, so the new instance is the one stored.
     * Without the option, a duplicate throws DefinitionOverrideException.
     */
    @JvmStatic
    fun addDefinition(definitions: HashSet<BeanDefinition<*>>, definition: BeanDefinition<*>) {
        val isAdded = definitions.add(definition)
        if (!isAdded && !definition.options.override) {
            throw DefinitionOverrideException("Definition '$definition' try to override existing definition. Please use override option to fix it")
        } else if (!isAdded && definition.options.override) {
            definitions.remove(definition)
            definitions.add(definition)
        }
    }

    @JvmStatic
    fun getMimeType(ext: String?, defaultMimeType: String?): String? {
        var mimeType: String? = defaultMimeType
        // A null or empty ext returns defaultMimeType unchanged, even when it is null.
        if (ext != null && !ext.isEmpty()) {
            // The platform map is consulted only when the caller passed no type. A non-empty
            // default is kept, and only the when below can replace it.
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            }

            // When the lookup also fails the method returns here and the when below is never
            // reached. For example, ext "css" gives text/css and an unknown ext gives
            // application/octet-stream.
            if (mimeType == null) {
                if (ext.equals("css", ignoreCase = true)) {
                    return "text/css"
                }

                return "application/octet-stream"
            }

            // Known extensions get a fixed type; a caller-supplied type that already matches is kept as given
            mimeType = when (ext) {
                "amr" -> if ("audio/amr".equals(defaultMimeType, ignoreCase = true)) defaultMimeType else "audio/amr"
                "mp4" -> "video/mp4"
                "pdf" -> if ("application/pdf".equals(defaultMimeType, ignoreCase = true)) defaultMimeType else "application/pdf"
                "mp3" -> if ("audio/mpeg".equals(defaultMimeType, ignoreCase = true)) defaultMimeType else "audio/mpeg"
                "wav" -> if ("audio/wav".equals(defaultMimeType, ignoreCase = true)) defaultMimeType else "audio/wav"
                "gif" -> if ("image/gif".equals(defaultMimeType, ignoreCase = true)) defaultMimeType else "image/gif"
                "jpg" -> if ("image/jpeg".equals(defaultMimeType, ignoreCase = true)) defaultMimeType else "image/jpeg"
                "png" -> if ("image/png".equals(defaultMimeType, ignoreCase = true)) defaultMimeType else "image/png"
                "m4v" -> "video/x-m4v"
                "mov" -> "video/quicktime"
                "mkv" -> "video/x-matroska"
                else -> mimeType
            }
        }
        // At this point mimeType is the default, the platform result or a fixed type from the
        // when. ext is compared case-sensitively there, so "PDF" keeps whatever type was already
        // found.
        return mimeType
    }

    /**
     * A thin wrapper over System.arraycopy. Offsets or a len out of range throw
     * IndexOutOfBoundsException, and overlapping ranges within one array copy as if through a
     * temporary buffer.
     */
    @JvmStatic
    fun copyBytes(
        source: ByteArray,
        sourceOffset: Int,
        destination: ByteArray,
        destinationOffset: Int,
        len: Int,
    ) {
        System.arraycopy(source, sourceOffset, destination, destinationOffset, len)
    }

    /**
     * Converts a Result to the coroutine state form. Success with no transform returns the bare
     * value; success with a transform wraps the value and transform in CompletedWithCancellation;
     * failure becomes CompletedExceptionally.
     */
    @JvmStatic
    fun transformResult(result: Result<Any?>, transform: ((Any?) -> Any?)?): Any? {
        val exception = result.exceptionOrNull()
        if (exception == null) {
            return if (transform == null) result.getOrNull()
            else CompletedWithCancellation(result.getOrNull(), transform as (Throwable) -> Unit)
        } else {
            return CompletedExceptionally(exception)
        }
    }

    /**
     * Works the other way round: a CompletedExceptionally becomes a failed Result carrying its
     * cause, and any other value, null included, becomes a successful one.
     */
    @JvmStatic
    fun toResultWrapped(value: Any?, cont: Continuation<*>?): Result<Any?> {
        if (value is CompletedExceptionally) {
            return Result.failure(value.cause)
        }
        return Result.success(value)
    }

    /**
     * True when bit 0x2000000, the isNoCanMoveNote bit written by notebookRestrictionsToFlags, is
     * clear.
     */
    @JvmStatic
    fun isNotCanMoveNote(flags: Int): Boolean {
        return (flags and 0x2000000) == 0
    }

    /**
     * Throws an [IllegalArgumentException] if [expression] is false.
     * 校验参数，参数为false 时抛异常
     */
    @JvmStatic
    fun checkArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    /**
     * Throws an [IllegalArgumentException] if [expression] is false.
     * 校验参数，参数为false 时抛异常
     */
    @JvmStatic
    fun checkArgumentWithMessage(expression: Boolean, message: Any?) {
        // message is turned into text with the nullable toString, so a null message gives the text
        // "null".
        if (!expression) {
            throw IllegalArgumentException(message.toString())
        }
    }

    /**
     * Only IOException is caught and logged; a runtime exception thrown by close still propagates.
     */
    @JvmStatic
    fun closeSecure(stream: InputStream?) {
        if (stream != null) {
            try {
                stream.close()
            } catch (e: IOException) {
                Log.e("IOUtil", "closeSecure IOException")
            }
        }
    }

    /**
     * Handles exceptions the same way as the InputStream overload.
     */
    @JvmStatic
    fun closeSecure(stream: OutputStream?) {
        if (stream != null) {
            try {
                stream.close()
            } catch (e: IOException) {
                Log.e("IOUtil", "closeSecure IOException")
            }
        }
    }

    /**
     * Emits onComplete, or the collected error, unless another emission is in progress.
     */
    @JvmStatic
    fun onCompleteSerialized(observer: RxObserver<*>, wip: AtomicInteger, error: AtomicThrowable) {
        // getAndIncrement both tests and claims the counter. A 0 means no onNext is running, so
        // the terminal event is sent here. Otherwise the running onNextSerialized sees a non-zero
        // count after its decrement and sends the event itself. The counter is never lowered
        // again, so later calls send nothing.
        if (wip.getAndIncrement() == 0) {
            // terminate returns any error collected so far and closes the container, so an error
            // added before completion is sent instead of onComplete.
            val ex = error.terminate()
            if (ex != null) {
                observer.onError(ex)
            } else {
                observer.onComplete()
            }
        }
    }

    /**
     * Records the error and emits it unless another emission is in progress.
     */
    @JvmStatic
    fun onErrorSerialized(observer: RxObserver<*>, ex: Throwable, wip: AtomicInteger, error: AtomicThrowable) {
        // addThrowable fails once the container has been terminated. Such late errors go to
        // RxErrorHooks.onError instead of the observer.
        if (error.addThrowable(ex)) {
            if (wip.getAndIncrement() == 0) {
                observer.onError(error.terminate())
            }
        } else {
            RxErrorHooks.onError(ex)
        }
    }

    /**
     * Emits the value if no other emission is in progress, then any terminal event queued meanwhile.
     */
    @JvmStatic
    fun <T> onNextSerialized(observer: RxObserver<in T>, value: T, wip: AtomicInteger, error: AtomicThrowable) {
        // The plain get skips the compareAndSet when an emission or a terminal event already holds
        // the counter; in that case the value is dropped.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            observer.onNext(value)
            // A non-zero count after the decrement means a terminal call arrived during onNext and
            // left its increment, so this thread sends the terminal event in its place.
            if (wip.decrementAndGet() != 0) {
                val ex = error.terminate()
                if (ex != null) {
                    observer.onError(ex)
                } else {
                    observer.onComplete()
                }
            }
        }
    }

    /**
     * Looks up the status by the CANCELED code and formats that status's code and tip with an
     * empty result.
     */
    @JvmStatic
    fun cancelledResultMessage(): String {
        val status = ResultStatus.fromCode(ResultStatus.CANCELED.code)
        return buildResultString(
            status.code,
            status.tip,
            ""
        )
    }

    /**
     * The braces are literal text around each value: (1, "ok", "") gives
     * resultStatus={1};memo={ok};result={}.
     */
    @JvmStatic
    fun buildResultString(resultStatus: Int, memo: String, result: String): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }

    /**
     * Returns null without doing anything when the composer or its bridge is null; otherwise it
     * sends the request and returns it. A null params leaves the request without an argument.
     */
    @JvmStatic
    fun executeRichTextCommand(
        ce: RichTextComposerCe?, cmd: CeCommand.Command,
        params: String?,
    ): CeCommand.Request? {
        if (ce == null) {
            return null
        }

        val bridge = ce.bridge
        if (bridge == null) {
            return null
        }

        val command = CeCommand.Request(cmd)
        if (params != null) {
            command.setArgument(params)
        }
        bridge.execCommand(command, true, null)

        return command
    }

    /**
     * Only the five listed types are recognised, and any other value maps to UNKNOWN, unlike
     * fromTypeId, which searches every ThemeType constant. If two listed constants shared a type
     * value, the earlier branch would win.
     */
    @JvmStatic
    fun themeTypeFromValue(type: Int): ThemeType {
        return when (type) {
            ThemeType.IMAGE.type -> ThemeType.IMAGE
            ThemeType.CLOUD_FONT.type -> ThemeType.CLOUD_FONT
            ThemeType.SHARING_WATER_MARK.type -> ThemeType.SHARING_WATER_MARK
            ThemeType.SHARING_THEMES.type -> ThemeType.SHARING_THEMES
            ThemeType.HOME_BACKGROUND.type -> ThemeType.HOME_BACKGROUND
            else -> ThemeType.UNKNOWN
        }
    }

    /**
     * Each type gets a fixed key spelled exactly as here. These keys differ from the
     * material_group_info_ keys built by getGroupInfoKey, so the two methods give different names
     * for the same type.
     */
    @JvmStatic
    fun groupInfoKey(type: ThemeType): String {
        return when (type) {
            ThemeType.IMAGE -> "image_group_info"
            ThemeType.CLOUD_FONT -> "cloud_font_group_info"
            ThemeType.SHARING_WATER_MARK -> "sharing_water_remark_group_info"
            ThemeType.SHARING_THEMES -> "sharing_theme_group_info"
            ThemeType.HOME_BACKGROUND -> "home_background_group_info"
            else -> "unknown_group_info"
        }
    }

    /**
     * Keyed on the runtime class, so all instances of one class share a scope name.
     */
    @JvmStatic
    fun getScopeName(obj: Any): ScopeQualifier {
        return ScopeQualifier(obj::class)
    }

    @JvmStatic
    fun getScopeId(obj: Any): String {
        // The full class name, '@' and the decimal hashCode, such as "a.B@12345"; two objects of
        // one class with equal hashCode get the same id.
        return ClassNames.fullName(obj::class) + "@" + obj.hashCode()
    }

    /**
     * 根据job 的状态检查是否停止运行
     */
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    fun checkJobActive(context: CoroutineContext) {
        // A context without a Job is not checked. isActive is also false for a job that completed
        // normally, so the method throws in that case too.
        context[Job]?.takeIf {
            !it.isActive
        }?.let {
            throw it.getCancellationException()
        }
    }

    /**
     * Formats as 4 hex digits when the value fits in a char, otherwise as 8.
     */
    @JvmStatic
    fun toHexAuto(result: Int): String {
        // A round trip through Char keeps only values 0..65535: 0x41 prints as "0041", 0x10000 as
        // "00010000" and -1 as "ffffffff".
        if (result == result.toChar().code) {
            return toHexShort(result)
        }
        return toHexInt(result)
    }

    @JvmStatic
    fun toHexShort(value: Int): String {
        // Writes the low 16 bits as four lowercase digits, filling the last digit first; higher
        // bits are ignored, so 0x12345 gives "2345".
        val result = CharArray(4)
        var resultValue = value
        for (k in 3 downTo 0) {
            result[k] = Character.forDigit(resultValue and 0xf, 16)
            resultValue = resultValue shr 4
        }
        return String(result)
    }

    @JvmStatic
    fun toHexInt(value: Int): String {
        // Eight steps use up all 32 bits, so the sign fill from the arithmetic shift never
        // appears: -1 gives "ffffffff".
        val result = CharArray(8)
        var value = value
        for (k in result.indices.reversed()) {
            result[k] = Character.forDigit(value and 0xf, 16)
            value = value shr 4
        }
        return String(result)
    }

    @JvmStatic
    fun toHexByte(value: Int): String {
        // Writes only the low 8 bits: 0x1ff gives "ff".
        val result = CharArray(2)
        var value = value
        for (k in result.indices.reversed()) {
            result[k] = Character.forDigit(value and 0xf, 16)
            value = value shr 4
        }
        return String(result)
    }

    @JvmStatic
    fun toHexNibble(value: Int): String {
        // Writes the low 4 bits as one lowercase digit: 0x1a gives "a".
        val result = charArrayOf(Character.forDigit(value and 0xf, 16))
        return String(result)
    }

    @JvmStatic
    fun toHexLong(value: Long): String {
        val result = CharArray(16)
        var value = value
        for (k in result.indices.reversed()) {
            // toInt keeps the low 32 bits before the mask, so each step takes the current low
            // nibble, and 16 steps cover all 64 bits.
            result[k] = Character.forDigit(value.toInt() and 0xf, 16)
            value = value shr 4
        }
        return String(result)
    }

    @JvmStatic
    fun formatSignedHex(value: Int): String {
        // A sign character followed by eight hex digits of the magnitude: 255 gives "+000000ff"
        // and -255 gives "-000000ff".
        val result = CharArray(9)
        var value = value
        if (value < 0) {
            result[0] = '-'
            // Negating Int.MIN_VALUE leaves it negative, yet the arithmetic shifts still produce
            // "-80000000".
            value = -value
        } else {
            result[0] = '+'
        }
        for (k in 1..8) {
            result[9 - k] = Character.forDigit(value and 0xf, 16)
            value = value shr 4
        }
        return String(result)
    }

    /**
     * Replaces each `%s` in [template] with the next argument; leftover arguments are appended in brackets.
     */
    @JvmStatic
    fun lenientFormat(template: String, vararg args: Any?): String {
        // The elements of the vararg array are replaced in place by their string forms.
        @Suppress("UNCHECKED_CAST")
        val args = args as Array<Any?>

        // Convert all arguments to their string forms.
        for (i in args.indices) {
            args[i] = lenientToString(args[i])
        }

        var argSize = args.size

        // Initial capacity of the builder.
        var builderLength = template.length + 16 * argSize

        // Fill the template with formatted string arguments.
        var templateStart = 0
        var i = 0
        val builder: StringBuilder = StringBuilder(builderLength)
        while (i < argSize) {
            // Only "%s" is a placeholder, and any other % sequence is copied as is. Placeholders
            // beyond the argument count stay literal: ("a %s b %s", 1) gives "a 1 b %s".
            val placeholderStart = template.indexOf("%s", templateStart)
            if (placeholderStart == -1) {
                break
            }

            builder.append(template, templateStart, placeholderStart)
            builder.append(args[i++])
            templateStart = placeholderStart + 2
        }

        // Add the rest of the template.
        builder.append(template, templateStart, template.length)

        // Add any extra arguments that we found.
        if (i < argSize) {
            // Arguments left without a placeholder are appended in brackets: ("x=%s", 1, 2, 3)
            // gives "x=1 [2, 3]".
            builder.append(" [")
            builder.append(args[i++])
            while (i < argSize) {
                builder.append(", ")
                builder.append(args[i++])
            }
            builder.append(']')
        }

        return builder.toString()
    }

    /**
     * Returns the string representation of [o], or a default `Object.toString()`-style form if its `toString` method throws an exception.
     */
    private fun lenientToString(o: Any?): String? {
        if (o == null) {
            return "null"
        }
        // Only Exception is caught; an Error thrown by toString still propagates.
        try {
            return o.toString()
        } catch (e: Exception) {
            // Default toString()
            val objectToString: String = o.javaClass.name + '@' + Integer.toHexString(
                System.identityHashCode(o)
            )

            // The failure is logged at WARNING through java.util.logging. The method then returns
            // a marker naming the class, identity hash and exception class, such as "<a.B@1f threw
            // java.lang.IllegalStateException>".
            val logger = Logger.getLogger("com.google.common.base.Strings")
            logger.logp(
                Level.WARNING,
                "com.google.common.base.Strings",
                "lenientToString",
                "Exception during lenientFormat for $objectToString",
                e
            )
            return "<" + objectToString + " threw " + e.javaClass.name + ">"
        }
    }

    /**
     * Same as [lenientFormat].
     */
    @JvmStatic
    fun lenientFormatSafe(template: String, vararg args: Any?): String {
        // The body matches lenientFormat line for line, so a change to one has to be copied to the
        // other to keep their output the same.
        @Suppress("UNCHECKED_CAST")
        val args = args as Array<Any?>

        // Convert all arguments to their string forms.
        for (i in args.indices) {
            args[i] = lenientToString(args[i])
        }

        var argSize = args.size

        // Initial capacity of the builder.
        var builderLength = template.length + 16 * argSize

        // Fill the template with formatted string arguments.
        var templateStart = 0
        var i = 0
        val builder: StringBuilder = StringBuilder(builderLength)
        while (i < argSize) {
            val placeholderStart = template.indexOf("%s", templateStart)
            if (placeholderStart == -1) {
                break
            }

            builder.append(template, templateStart, placeholderStart)
            builder.append(args[i++])
            templateStart = placeholderStart + 2
        }

        // Add the rest of the template.
        builder.append(template, templateStart, template.length)

        // Add any extra arguments that we found.
        if (i < argSize) {
            builder.append(" [")
            builder.append(args[i++])
            while (i < argSize) {
                builder.append(", ")
                builder.append(args[i++])
            }
            builder.append(']')
        }

        return builder.toString()
    }



    /** The material type with this id; an id the app does not know is UNKNOWN. */
    @JvmStatic
    fun fromTypeId(id: Int): ThemeType = ThemeType.values().firstOrNull { it.type == id } ?: ThemeType.UNKNOWN

    /** The name of the private file that holds a material type's group info. */
    @JvmStatic
    fun getGroupInfoKey(materialType: ThemeType): String = "material_group_info_${materialType.type}"
}
