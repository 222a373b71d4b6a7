/*
 * Sends analytics events for the long-image sharing screens, all under the category string
 * "sharing_convert_picture". Each public method builds a parameter map through buildParams,
 * sometimes adds one extra key, and passes the map to AnalyticsTracker.sendEvent. The second and
 * third arguments are fixed strings, and the fourth is always null. Because buildParams reads the
 * current account on every call, every event carries the current user's id alongside whichever
 * theme, watermark and note ids were given.
 */
package com.evernote.ui.long_image

import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.util.Global

object ConvertPictureTracker {

    fun trackShowPage(notebookGuid: String) {
        // The notebook guid is sent under the note_id key, and the theme and watermark keys are
        // left out entirely.
        val paramsHashMap = buildParams(null, null, notebookGuid)
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "preview_picture", "show_page",
            null, paramsHashMap
        )
    }

    fun trackClickBackground(themeId: String?, watermarkId: String?, noteId: String?) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "preview_picture",
            "click_background", null, paramsHashMap
        )
    }

    fun trackClickWatermark(themeId: String?, watermarkId: String?, noteId: String?) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "preview_picture",
            "click_watermark", null, paramsHashMap
        )
    }

    fun trackClickQrCode(
        themeId: String?,
        watermarkId: String?,
        noteId: String?,
        code: String,
    ) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        // This key is added after buildParams, so the map, in insertion order, ends with user_id
        // and then code. The QR code fragment passes "add" or "cancel" here.
        paramsHashMap["code"] = code
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "preview_picture",
            "click_qr_code", null, paramsHashMap
        )
    }

    fun trackClickSign(
        themeId: String?,
        watermarkId: String?,
        noteId: String?,
        sign: String,
    ) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        // This uses the same pattern as the QR code event: one extra "sign" key is added on top of
        // the shared keys.
        paramsHashMap["sign"] = sign
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "preview_picture",
            "click_sign", null, paramsHashMap
        )
    }

    fun trackClickShare(themeId: String?, watermarkId: String?, noteId: String?) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        // Unlike the other click events, this one uses "public_share" as its second argument
        // instead of "preview_picture".
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "public_share",
            "click_share", null, paramsHashMap
        )
    }

    fun trackClickPictureShareStop(noteId: String?) {
        val paramsHashMap = buildParams(null, null, noteId)
        // The third argument is an empty string, and only note_id and user_id end up in the map.
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "click_picture_share_stop", "", null, paramsHashMap
        )
    }

    fun trackWatermarkEdit(themeId: String?, watermarkId: String?, noteId: String?) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "watermark_edit", "", null, paramsHashMap
        )
    }

    fun trackClickPublicShareConvert(noteId: String?) {
        val paramsHashMap = buildParams(null, null, noteId)
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "click_public_share_convert_picture",
            "convert_picture", null, paramsHashMap
        )
    }

    fun trackEvent(
        action: String?,
        themeId: String?,
        watermarkId: String?,
        noteId: String?,
    ) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        // The caller supplies the second argument, and a null action is passed through unchanged.
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            action, "", null, paramsHashMap
        )
    }

    fun trackSawUpsell(
        themeId: String?,
        watermarkId: String?,
        noteId: String?,
    ) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        // The four upsell and privilege methods share the third argument
        // "peanuts_sharenote_background" and differ only in the second string.
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "saw_upsell", "peanuts_sharenote_background", null,
            paramsHashMap
        )
    }

    fun trackAcceptedUpsell(
        themeId: String?,
        watermarkId: String?,
        noteId: String?,
    ) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "accepted_upsell", "peanuts_sharenote_background", null,
            paramsHashMap
        )
    }

    fun trackShowPrivilege(
        themeId: String?,
        watermarkId: String?,
        noteId: String?,
    ) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "show_privilege", "peanuts_sharenote_background", null,
            paramsHashMap
        )
    }

    fun trackDismissedUpsell(
        themeId: String?,
        watermarkId: String?,
        noteId: String?,
    ) {
        val paramsHashMap = buildParams(themeId, watermarkId, noteId)
        AnalyticsTracker.sendEvent(
            "sharing_convert_picture",
            "dismissed_upsell", "peanuts_sharenote_background", null,
            paramsHashMap
        )
    }

    /**
     * Each non-null id is added under its own key, and a null id leaves its key out rather than
     * storing an empty value. For example, buildParams(null, "3", "g1") yields {watermark_id=3,
     * note_id=g1, user_id=…}. The map is returned as mutable so that callers can append
     * event-specific keys.
     */
    private fun buildParams(
        themeId: String?, watermarkId: String?, noteId: String?,
    ): MutableMap<String, String> {
        val paramsHashMap = LinkedHashMap<String, String>()
        themeId?.let {
            paramsHashMap["theme_id"] = it
        }
        watermarkId?.let {
            paramsHashMap["watermark_id"] = it
        }
        noteId?.let {
            paramsHashMap["note_id"] = it
        }
        val accountManagerCustom = Global.accountManager()
        val userId = accountManagerCustom.getAccount().userId
        // user_id is added unconditionally, as the string form of the account's userId, so it is
        // present even when all three ids are null.
        paramsHashMap["user_id"] = userId.toString()
        return paramsHashMap
    }
}
