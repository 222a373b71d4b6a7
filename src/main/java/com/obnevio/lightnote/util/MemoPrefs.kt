/*
 * Stores per-account memo settings in WithoutAccountPrefs: layout style, font size, widget review
 * data, review index and review setting, widget update times, and a user data total. Every key
 * passes through prefKey, so values stay separate for each signed-in user. Getters fall back to
 * fixed defaults when nothing is stored, and most of them log the value they read. Changing the
 * layout style also posts an RxBus event so that subscribers learn of the new mode.
 */
package com.obnevio.lightnote.util

import app.util.AppUtils
import com.evernote.Evernote
import com.evernote.util.Global
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.utils.WithoutAccountPrefs
import bus.RxBus

/**
 *
 * 卡片的缓存
 */
object MemoPrefs {

    /**
     * These are base names only, and every read or write appends the user suffix through prefKey.
     */
    private val MEMO_LAYOUT_STYLE = "memo_layout_style_key"
    private val MEMO_FONT_SIZE = "memo_font_size_key"
    private val MEMO_APP_WIDGET_DATA_LAST_UPDATE_TIME = "memo_app_widget_last_update_time"
    private val MEMO_APP_WIDGET_UI_UPDATE_TIME = "memo_app_widget_ui_update_time"
    private val MEMO_WIDGET_REVIEW_SETTING = "memo_widget_review_setting"
    private val MEMO_USER_DATA_TOTAL = "light_note_user_data_total"
    private val MEMO_APP_WIDGET_REVIEW_DATA = "memo_app_widget_review_data"
    private val MEMO_APP_WIDGET_REVIEW_INDEX = "MEMO_APP_WIDGET_REVIEW_INDEX"

    // Keys are suffixed with the signed-in user's id, so each account keeps its own values
    private val String.prefKey: String
        get() {
            // The suffix is worked out on every access, so switching accounts switches keys at
            // once. When isLoggedIn returns false, every call uses the same id-less suffix, so
            // logged-out values are shared.
            val userId = if (app.text.AppStringHelper.isLoggedIn("Global.accountManager()")) {
                Global.accountManager().account.userId.toString()
            } else {
                ""
            }
            // For example, with user id 42, "memo_font_size_key" becomes "memo_font_size_key_42".
            return this + "_" + userId
        }

    fun getAppWidgetReviewData(): String = WithoutAccountPrefs.getString(Evernote.getAppContext(), MEMO_APP_WIDGET_REVIEW_DATA.prefKey, "")
            .also { AppUtils.logInfo("MEMO_APP_WIDGET_REVIEW_DATA = $it") }

    fun setAppWidgetReviewData(value: String) = WithoutAccountPrefs.putString(Evernote.getAppContext(), MEMO_APP_WIDGET_REVIEW_DATA.prefKey, value)

    /**
     * Returns -1 when nothing is stored, which is distinct from index 0.
     */
    fun getAppWidgetReviewIndex(): Int = WithoutAccountPrefs.getInt(Evernote.getAppContext(), MEMO_APP_WIDGET_REVIEW_INDEX.prefKey, -1)
            .also { AppUtils.logInfo("MEMO_APP_WIDGET_REVIEW_INDEX = $it") }

    fun setAppWidgetReviewIndex(value: Int) = WithoutAccountPrefs.putInt(Evernote.getAppContext(), MEMO_APP_WIDGET_REVIEW_INDEX.prefKey, value)

    fun getWidgetReviewSetting(): String = WithoutAccountPrefs.getString(Evernote.getAppContext(), MEMO_WIDGET_REVIEW_SETTING.prefKey, "")
            .also { AppUtils.logInfo("MEMO_WIDGET_REVIEW_SETTING = $it") }

    fun setWidgetReviewSetting(value: String) = WithoutAccountPrefs.putString(Evernote.getAppContext(), MEMO_WIDGET_REVIEW_SETTING.prefKey, value)

    /**
     * Falls back to the LIST layout's type until setMemoLayoutStyle has stored one for this user.
     */
    fun getMemoLayoutStyle(): Int =
        WithoutAccountPrefs.getInt(Evernote.getAppContext(), MEMO_LAYOUT_STYLE.prefKey, LayoutMode.LIST.type)

    /**
     * Falls back to a size of 2 when the user has never chosen one.
     */
    fun getMemoFontSize(): Int = WithoutAccountPrefs.getInt(Evernote.getAppContext(), MEMO_FONT_SIZE.prefKey, 2)

    fun setMemoFontSize(value: Int) = WithoutAccountPrefs.putInt(Evernote.getAppContext(), MEMO_FONT_SIZE.prefKey, value)

    /**
     * Returns 0 when no update has been recorded, so any stored time compares as newer.
     */
    fun getAppWidgetLastUpdateTime(): Long = WithoutAccountPrefs.getLong(Evernote.getAppContext(), MEMO_APP_WIDGET_DATA_LAST_UPDATE_TIME.prefKey, 0L)
            .also { AppUtils.logInfo("MEMO_APP_WIDGET_DATA_LAST_UPDATE_TIME = $it") }

    fun setAppWidgetLastUpdateTime(value: Long) = WithoutAccountPrefs.putLong(Evernote.getAppContext(), MEMO_APP_WIDGET_DATA_LAST_UPDATE_TIME.prefKey, value)

    fun getAppWidgetUiUpdateTime(): Long = WithoutAccountPrefs.getLong(Evernote.getAppContext(), MEMO_APP_WIDGET_UI_UPDATE_TIME.prefKey, 0L)
            .also { AppUtils.logInfo("MEMO_APP_WIDGET_UI_UPDATE_TIME = $it") }

    fun setAppWidgetUiUpdateTime(value: Long) = WithoutAccountPrefs.putLong(Evernote.getAppContext(), MEMO_APP_WIDGET_UI_UPDATE_TIME.prefKey, value)

    /**
     * Uses null as the default so that callers can tell "never stored" apart from any stored text.
     */
    fun getUserDataTotal(): String? = WithoutAccountPrefs.getString(Evernote.getAppContext(), MEMO_USER_DATA_TOTAL.prefKey, null)
            .also { AppUtils.logInfo("MEMO_USER_DATA_TOTAL = $it") }

    fun setUserDataTotal(value: String?) = WithoutAccountPrefs.putString(Evernote.getAppContext(), MEMO_USER_DATA_TOTAL.prefKey, value)

    /**
     * 设置当前布局方式
     *
     * @param memoStyle 卡片布局方式
     */
    fun setMemoLayoutStyle(memoStyle: LayoutMode) {
        // The value is written before the event is posted, so the stored style is updated by the
        // time the notice goes out.
        WithoutAccountPrefs.putInt(Evernote.getAppContext(), MEMO_LAYOUT_STYLE.prefKey, memoStyle.type)
        RxBus.getDefault().post(MemoViewTypeNotifyEventBean(memoStyle))
    }

}
