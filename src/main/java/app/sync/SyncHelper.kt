/*
 * Collects attribute-id tables for custom views, helpers that write the usn_state table, a
 * recursive file deleter, a mapper from UserResult to RemoteNotebook, and a parser for
 * data-URI-style payloads. The functions do not call one another, apart from the file deleter
 * calling itself, and they share no state. The two mutable top-level variables are module-wide.
 * The JvmName annotation fixes the name of the generated JVM facade class that holds these
 * top-level members.
 */
@file:JvmName("SyncHelper")

package app.sync

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import app.note.UserResult
import app.remote.notebook.RemoteNotebook
import kotlin.Pair
import com.evernote.client.Account
import com.obnevio.lightnote.R
import types.NotebookScope
import java.io.File
import java.io.IOException

/**
 * Module-wide mutable text value that starts as null; it is reassigned from anywhere in the
 * module.
 */
internal var storedText: String? = null

/**
 * Module-wide mutable flag that starts as false.
 */
internal var storedFlag: Boolean = false

/**
 * Each attribute array keeps its resource ids in the order written, so any index into an array
 * depends on that order. Some arrays start with android.R.attr framework ids ahead of the app's
 * own ids.
 */
internal val MATERIALMENU_ATTRS: IntArray = intArrayOf(R.attr.mm_color, R.attr.mm_rtlEnabled, R.attr.mm_scale, R.attr.mm_strokeWidth, R.attr.mm_transformDuration, R.attr.mm_visible)

internal val ACCOUNT_VIEW_ATTRS: IntArray = intArrayOf(R.attr.account_avatar, R.attr.account_checked, R.attr.account_email, R.attr.account_is_business, R.attr.account_name)

internal val PERCENTLAYOUT_ATTRS: IntArray = intArrayOf(R.attr.heightSpace, R.attr.widthPercent)

/**
 * Mixes the framework columnWidth attribute with the app-defined maxColumns, with the framework id
 * first.
 */
internal val GRIDVIEW_ATTRS: IntArray = intArrayOf(android.R.attr.columnWidth, R.attr.maxColumns)

internal val IMAGEBORDER_ATTRS: IntArray = intArrayOf(R.attr.imgBorderColor, R.attr.imgBorderRadius, R.attr.imgBorderWidth)

internal val EDITABLEMAXSIZE_ATTRS: IntArray = intArrayOf(R.attr.editable, R.attr.maxHeight, R.attr.maxWidth)

internal val CIRCLEIMAGEVIEW_ATTRS: IntArray = intArrayOf(R.attr.civ_border_color, R.attr.civ_border_overlay, R.attr.civ_border_width, R.attr.civ_circle_background_color)

/**
 * Puts two framework ids, orientation and background, ahead of the seven app attributes.
 */
internal val VIEWPAGERINDICATOR_ATTRS: IntArray = intArrayOf(android.R.attr.orientation, android.R.attr.background, R.attr.centered, R.attr.fillColor, R.attr.pageColor, R.attr.radius, R.attr.snap, R.attr.strokeColor, R.attr.strokeWidth)

internal val CIRCLEBACKGROUNDVIEW_ATTRS: IntArray = intArrayOf(R.attr.circleBgColor)

internal val CIRCLEVIEW_ATTRS: IntArray = intArrayOf(R.attr.circle_view_color)

/**
 * Eighteen drag-and-sort attributes, listed alphabetically by name.
 */
internal val DRAGSORTLISTVIEW_ATTRS: IntArray = intArrayOf(R.attr.click_remove_id, R.attr.collapsed_height, R.attr.drag_enabled, R.attr.drag_handle_id, R.attr.drag_scroll_start, R.attr.drag_start_mode, R.attr.drop_animation_duration, R.attr.fling_handle_id, R.attr.float_alpha, R.attr.float_background_color, R.attr.max_drag_scroll_speed, R.attr.remove_animation_duration, R.attr.remove_enabled, R.attr.remove_mode, R.attr.slide_shuffle_speed, R.attr.sort_enabled, R.attr.track_drag_sort, R.attr.use_default_controller)

internal val BANNER_ATTRS: IntArray = intArrayOf(R.attr.actionStr, R.attr.bannerType, R.attr.customLayoutId, R.attr.descriptionStr, R.attr.descriptionStyle, R.attr.dismissableImage, R.attr.hideAction, R.attr.hideDescription, R.attr.hideTitle, R.attr.image, R.attr.imagePlacement, R.attr.leftButtonText, R.attr.rightButtonText, R.attr.textPlacement, R.attr.titleStr, R.attr.titleStyle)

internal val PASSWORDEDITTEXT_ATTRS: IntArray = intArrayOf(R.attr.passwordHideShow, R.attr.passwordRevealTint)

internal val ITEMTEMPLATELAYOUT_ATTRS: IntArray = intArrayOf(R.attr.item_template, R.attr.items_count)

internal val COMPOUNDDRAWABLESLAYOUT_ATTRS: IntArray = intArrayOf(R.attr.bottomDrawable, R.attr.maxWidth, R.attr.topDrawable)

internal val PROGRESSRANGETEXT_ATTRS: IntArray = intArrayOf(R.attr.max, R.attr.min, R.attr.titleRes)

/**
 * Holds only framework text attributes and no app-defined ids.
 */
internal val TEXTAPPEARANCE_ATTRS: IntArray = intArrayOf(android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorLink)

internal val FLOATLABELEDITTEXT_ATTRS: IntArray = intArrayOf(R.attr.floatLabelSidePadding, R.attr.floatLabelTextAppearance)

internal val FLOWLAYOUT_ATTRS: IntArray = intArrayOf(R.attr.itemSpacing, R.attr.item_min_width, R.attr.lineSpacing)

internal val ICONTITLECLICKLAYOUT_ATTRS: IntArray = intArrayOf(R.attr.iconTitleClickLayoutArrowIcon, R.attr.iconTitleClickLayoutHaveArrow, R.attr.iconTitleClickLayoutHaveIcon, R.attr.iconTitleClickLayoutHaveNumber, R.attr.iconTitleClickLayoutIcon, R.attr.iconTitleClickLayoutTitle, R.attr.iconTitleClickLayoutTitleColor)

internal val GRADIENTTEXTVIEW_ATTRS: IntArray = intArrayOf(R.attr.angle, R.attr.endColor, R.attr.startColor)

internal val CONTINGENTLAYOUT_ATTRS: IntArray = intArrayOf(R.attr.contingencyAction, R.attr.optionalChildId)

internal val MATERIALCALENDARVIEW_ATTRS: IntArray = intArrayOf(R.attr.mcv_arrowColor, R.attr.mcv_dateTextAppearance, R.attr.mcv_firstDayOfWeek, R.attr.mcv_headerTextAppearance, R.attr.mcv_leftArrowMask, R.attr.mcv_monthLabels, R.attr.mcv_rightArrowMask, R.attr.mcv_selectionColor, R.attr.mcv_showOtherDates, R.attr.mcv_tileSize, R.attr.mcv_weekDayLabels, R.attr.mcv_weekDayTextAppearance)

internal val MATERIALPROGRESSBAR_ATTRS: IntArray = intArrayOf(R.attr.mps_background_color, R.attr.mps_foreground_color, R.attr.mps_strokeWidth)

internal val MATERIALTIMEPICKERVIEW_ATTRS: IntArray = intArrayOf(R.attr.mtpv_numbersBackgroundColor, R.attr.mtpv_numbersSelectorColor, R.attr.mtpv_numbersTextColor)

/**
 * Shares R.attr.relativePadToBound with MAXRELATIVELAYOUT_ATTRS, so the same id can sit at a
 * different index in each array.
 */
internal val MAXRELATIVELAYOUT_HEIGHT_ATTRS: IntArray = intArrayOf(R.attr.maxRelativeLayoutHeight, R.attr.relativePadToBound)

internal val MAXFRAMELAYOUT_ATTRS: IntArray = intArrayOf(R.attr.frameLandscapeOnly, R.attr.framePadToBound, R.attr.frameTabletOnly, R.attr.maxFrameLayoutWidth)

internal val MAXLINEARLAYOUT_ATTRS: IntArray = intArrayOf(R.attr.linearLandscapeOnly, R.attr.linearPadToBound, R.attr.maxLinearLayoutEnforceHeightInTabletOnly, R.attr.maxLinearLayoutEnforceWidthInTabletOnly, R.attr.maxLinearLayoutHeight, R.attr.maxLinearLayoutWidth, R.attr.maxLinearLayoutWidthLandscape, R.attr.maxLinearLayoutWidthPortrait)

internal val MAXRELATIVELAYOUT_ATTRS: IntArray = intArrayOf(R.attr.maxRelativeLayoutWidth, R.attr.relativeLandscapeOnly, R.attr.relativePadToBound)

internal val NAVIGATIONTABBAR_ATTRS: IntArray = intArrayOf(R.attr.ntb_active_color, R.attr.ntb_animation_duration, R.attr.ntb_badge_bg_color, R.attr.ntb_badge_gravity, R.attr.ntb_badge_position, R.attr.ntb_badge_size, R.attr.ntb_badge_title_color, R.attr.ntb_badge_use_typeface, R.attr.ntb_badged, R.attr.ntb_bg_color, R.attr.ntb_corners_radius, R.attr.ntb_hide_point, R.attr.ntb_icon_size_fraction, R.attr.ntb_inactive_color, R.attr.ntb_point_scale, R.attr.ntb_preview_colors, R.attr.ntb_scaled, R.attr.ntb_swiped, R.attr.ntb_tinted, R.attr.ntb_title_mode, R.attr.ntb_title_size, R.attr.ntb_titled, R.attr.ntb_typeface)

internal val NUMBERANDTITLETEXTVIEW_ATTRS: IntArray = intArrayOf(R.attr.numberAndTitleTextViewContent, R.attr.numberAndTitleTextViewNum)

internal val SWIPEABLELAYOUT_ATTRS: IntArray = intArrayOf(R.attr.enforceHeightInPortraitOnly, R.attr.maxHeight, R.attr.swipeable)

internal val PAGERSLIDINGTABSTRIP_ATTRS: IntArray = intArrayOf(R.attr.pstsDisableText, R.attr.pstsDividerColor, R.attr.pstsDividerPadding, R.attr.pstsDrawDivider, R.attr.pstsIndicatorColor, R.attr.pstsIndicatorHeight, R.attr.pstsIndicatorWidth, R.attr.pstsIndicatorWrap, R.attr.pstsMaxWidth, R.attr.pstsScrollOffset, R.attr.pstsShouldExpand, R.attr.pstsTabBackground, R.attr.pstsTabPaddingLeftRight, R.attr.pstsTextAllCaps, R.attr.pstsTextColor, R.attr.pstsTextSelectedStyle, R.attr.pstsTextSize, R.attr.pstsTextUnselectedStyle, R.attr.pstsUnderlineColor, R.attr.pstsUnderlineHeight)

internal val CAPTCHAVIEW_ATTRS: IntArray = intArrayOf(R.attr.captchaBorderColor, R.attr.captchaBorderRadius, R.attr.captchaBorderWidth, R.attr.captchaColor, R.attr.captchaLength, R.attr.captchaRadius, R.attr.captchaTextSize, R.attr.captchaViewPadding, R.attr.captchaViewSize, R.attr.captchaWidth)

internal val HIDEUNSHARE_ATTRS: IntArray = intArrayOf(R.attr.hideUnshare)

internal val COLORTHEMEABLE_ATTRS: IntArray = intArrayOf(R.attr.boldOnSelect, R.attr.showCurrentLevel, R.attr.useColorTheme)

internal val ANIMATEDICONVIEW_ATTRS: IntArray = intArrayOf(R.attr.animateOnTap, R.attr.endBackground, R.attr.ffbicon, R.attr.iconColor, R.attr.startBackground, R.attr.text, R.attr.textCenter, R.attr.textColor)

internal val ICONBACKGROUND_ATTRS: IntArray = intArrayOf(R.attr.icon_bg, R.attr.icon_size, R.attr.icon_text, R.attr.icon_text_color, R.attr.rbv_icon, R.attr.selector)

internal val ROUNDEDCORNERVIEW_ATTRS: IntArray = intArrayOf(R.attr.rcv_bottomLeftRadiu, R.attr.rcv_bottomRightRadiu, R.attr.rcv_topLeftRadiu, R.attr.rcv_topRightRadiu)

internal val RECIPIENTFIELDVIEW_ATTRS: IntArray = intArrayOf(R.attr.recipientFieldTheme, R.attr.showRecentGroupChats, R.attr.willProvideThreadList)

internal val PROGRESSRING_ATTRS: IntArray = intArrayOf(R.attr.currentProgress, R.attr.ringColor, R.attr.ringMaxProgress, R.attr.ringProgressColor, R.attr.ringWidth)

internal val FRAMEANIMATIONVIEW_ATTRS: IntArray = intArrayOf(R.attr.frameDuration, R.attr.framesCount, R.attr.pivotX, R.attr.pivotY)

internal val CORNERRADIUSFRAMELAYOUT_ATTRS: IntArray = intArrayOf(R.attr.cornerRadius)

/**
 * Starts with the framework scaleType id, followed by five app attributes.
 */
internal val ROUNDEDIMAGEVIEW_ATTRS: IntArray = intArrayOf(android.R.attr.scaleType, R.attr.border_color, R.attr.border_width, R.attr.corner_radius, R.attr.mutate_background, R.attr.oval)

internal val CIRCLEPROGRESSVIEW_ATTRS: IntArray = intArrayOf(R.attr.circleColor, R.attr.circleWidth, R.attr.maxProgress, R.attr.progress, R.attr.sectorColor, R.attr.sectorRadius, R.attr.startPosition)

internal val SWITCHBUTTON_ATTRS: IntArray = intArrayOf(R.attr.switch_bottom_layer_off_color, R.attr.switch_bottom_layer_on_color, R.attr.switch_circle_color)

internal val SIMPLETITLEBAR_ATTRS: IntArray = intArrayOf(R.attr.simple_title_bar_bg_color, R.attr.simple_title_bar_title)

internal val RESIZABLYTARGETHEIGHTLAYOUT_ATTRS: IntArray = intArrayOf(R.attr.speed, R.attr.targetHeight)

internal val STYLEABLESEGMENTEDPROGRESSBAR_ATTRS: IntArray = intArrayOf(R.attr.spbStyle, R.attr.spb_background, R.attr.spb_color, R.attr.spb_colors, R.attr.spb_generate_background_with_colors, R.attr.spb_interpolator, R.attr.spb_mirror_mode, R.attr.spb_progressiveStart_activated, R.attr.spb_progressiveStart_speed, R.attr.spb_progressiveStop_speed, R.attr.spb_reversed, R.attr.spb_sections_count, R.attr.spb_speed, R.attr.spb_stroke_separator_length, R.attr.spb_stroke_width)

internal val SPLITHINTTEXTVIEW_ATTRS: IntArray = intArrayOf(R.attr.maxHeight, R.attr.maxWidth, R.attr.splitHintFontEnd, R.attr.splitHintFontStart)

internal val ROUNDEDBANNERLAYOUTCOMPAT_ATTRS: IntArray = intArrayOf(R.attr.adjustHeight, R.attr.cornerRadius, R.attr.rawSvgResId, R.attr.roundBottomCorners, R.attr.roundTopCorners)

internal val ROUNDEDTEXTVIEW_ATTRS: IntArray = intArrayOf(R.attr.roundedTextDrawable, R.attr.roundedTextDrawableLeft, R.attr.roundedTextDrawableMid, R.attr.roundedTextDrawableRight, R.attr.roundedTextHorizontalPadding, R.attr.roundedTextVerticalPadding, R.attr.underLinePosition, R.attr.underlineColor, R.attr.underlineEnable, R.attr.underlineHeight, R.attr.underlineOffset)

internal val SEARCHTEXTVIEW_ATTRS: IntArray = intArrayOf(R.attr.removeFarLeftMargin)

internal val AUTOWRAPLAYOUT_ATTRS: IntArray = intArrayOf(R.attr.maxRowCount)

internal val WIDTHANDHEIGHTWEIGHTATTR_ATTRS: IntArray = intArrayOf(R.attr.landHeightWeightMax, R.attr.landHeightWeightMin, R.attr.landWidthWeightMax, R.attr.landWidthWeightMin, R.attr.portHeightWeightMax, R.attr.portHeightWeightMin, R.attr.portWidthWeightMax, R.attr.portWidthWeightMin)

internal val FLOWSPACINGLAYOUT_ATTRS: IntArray = intArrayOf(R.attr.alignRowBottom, R.attr.horizontalSpacing, R.attr.verticalSpacing)

/**
 * Runs block with a fresh ContentValues as its receiver, then writes those values to the usn_state
 * table.
 */
internal fun updateUsnState(db: SQLiteDatabase, block: ContentValues.() -> Unit) {
    val values = ContentValues()
    values.block()
    // With a null where clause, the update applies to every row of usn_state. An empty
    // ContentValues (a block that puts nothing) makes SQLiteDatabase.update throw
    // IllegalArgumentException. The count of updated rows is discarded.
    db.update("usn_state", values, null, null)
}

/**
 * Declares IOException for Java callers. The body matches updateUsnState except that it takes the
 * database from the account.
 */
@Throws(IOException::class)
internal fun updateUsnStateForAccount(account: Account, block: ContentValues.() -> Unit) {
    // Fetching writableDatabase may open, create or upgrade the database before the update runs.
    val writableDatabase = account.databaseHelper.writableDatabase
    val values = ContentValues()
    values.block()
    // Updates every row of usn_state, just like updateUsnState, and discards the row count.
    writableDatabase.update("usn_state", values, null, null)
}

/**
 * Declared in this package, so within app.sync it takes precedence over the standard-library
 * File.deleteRecursively. The recursive call below resolves to this same function.
 */
internal fun File.deleteRecursively(): Boolean {
    // A missing path returns false at once, without trying to delete anything.
    if (!exists()) return false
    // listFiles returns null for a plain file or an unreadable directory, so in those cases the
    // loop is skipped. The results of deleting each child are ignored.
    listFiles()?.forEach {
        if (it.isDirectory) it.deleteRecursively() else it.delete()
    }
    // The result depends only on deleting this path. If any child could not be removed, a
    // directory stays non-empty, delete fails, and the function returns false.
    return delete()
}

/**
 * Copies the fields of a UserResult into a RemoteNotebook, with remoteSource fixed to the
 * linked-notebook scope value. Some fields change name on the way: updateSequenceNum becomes usn,
 * username becomes userName, and webApiUrlPrefix becomes webPrefixUrl.
 */
internal fun UserResult.toLinkedNotebookRecord() = RemoteNotebook(
        remoteSource = NotebookScope.LINKED_NOTEBOOK.value,
        guid = guid,
        usn = updateSequenceNum,
        shareName = shareName,
        userName = username,
        shardId = shardId,
        sharedNotebookGlobalId = sharedNotebookGlobalId,
        uri = uri,
        noteStoreUrl = noteStoreUrl,
        webPrefixUrl = webApiUrlPrefix,
        stack = stack,
        businessId = businessId
)

// Reads the MIME type between ':' and ';' and Base64-decodes the part after ','.
internal fun parseSharedPayload(payload: String): Pair<String, ByteArray>? {
    // Finds the first ';' in the payload. Without one there is no MIME header, and the function
    // returns null before any decoding.
    val headerEnd = payload.indexOf(';')
    if (headerEnd < 0) {
        return null
    }
    return try {
        // The start is just after the first ':'. If there is no ':', indexOf gives -1 and the
        // start becomes 0. For "data:image/png;base64,QQ==" the MIME type is "image/png". If the
        // first ':' lies after the first ';', substring throws and the catch returns null.
        val mimeType = payload.substring(payload.indexOf(':') + 1, headerEnd)
        // Takes everything after the first ','. If there is no ',', the start is 0 and the whole
        // payload is passed to the decoder. For "data:image/png;base64,QQ==" the input is "QQ==".
        val data = payload.substring(payload.indexOf(',') + 1)
        // Base64.decode throws IllegalArgumentException on bad input, and the catch below turns
        // that into null. For "QQ==" the result is the single byte 0x41.
        return Pair(mimeType, Base64.decode(data, Base64.DEFAULT))
    } catch (e: Exception) {
        // Any exception is printed and then becomes a null result, so callers cannot tell a
        // missing header from bad Base64.
        e.printStackTrace()
        null
    }
}
