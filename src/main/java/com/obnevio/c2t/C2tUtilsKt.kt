/*
 * Decides whether the C2T entry may appear, sizes a text container below a RecyclerView, and binds
 * a remotely configured text to a TextView. bindC2tView reads the "eb_profile_c2t" config string,
 * takes the JSON object keyed by the page, and parses it with Gson into a C2tSingleTextBean. It
 * then sets the view's visibility, a localized text and a click handler that opens the bean's URL
 * in WebActivity. Show and click events go through trackC2tEvent, with the page name from
 * mapPageToTrackName.
 */
@file:JvmName("C2tUtilsKt")

package com.obnevio.c2t

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.remoteconfig.ConfigManager
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.WebActivity
import com.evernote.util.Global
import com.evernote.util.LocaleUtil
import com.evernote.util.TextHighlightUtil
import com.google.gson.Gson
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.lightnote.R
import org.json.JSONObject

fun isC2tAvailable(): Boolean {
    // True only when the current account is usable or local and one of the three checks below
    // matches; the when returns 1 to 3 for the first match, and only the fallthrough value 4 gives
    // false.
    return (!Global.accountManager().account.info.isUnavailable || Global.accountManager().account.isLocal) &&
            (when {
                Global.accountManager().account.isRestricted() -> 1
                Global.accountManager().accounts.any { it.isRestricted() } -> 2
                Global.accountManager().account.info.isBusinessUserOrMember -> 3
                else -> 4
            } != 4)
}

fun Activity.adjustLayoutHeight(
        listView: RecyclerView, frameLayout: RelativeLayout,
        textView: TextView, paddingTop: Int, paddingBottom: Int
) {
    val listViewWidth = listView.width
    val listViewHeight = listView.height
    // Measures the text at the list's exact width with unbounded height, so measuredHeight is its
    // natural wrapped height.
    val insideTextViewWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.EXACTLY)
    val insideTextViewHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    textView.measure(insideTextViewWidthMeasureSpec, insideTextViewHeightMeasureSpec)
    val insideTextViewHeight = (textView.measuredHeight + resources.getDimensionPixelSize(R.dimen.c2t_tv_margin_top)
            + resources.getDimensionPixelSize(R.dimen.c2t_tv_margin_bottom))
    val recyclerViewHeight = listView.computeVerticalScrollExtent()

    val canScrollVertically = listView.computeVerticalScrollRange() > listViewHeight
    // Scrolling content leaves no spare room, so the height falls back to the text's own height;
    // for example, a 1000px list with a 600px extent and 20+30 padding gives 350, which beats a
    // 120px text.
    val calcTextViewHeight = if (canScrollVertically) 0 else listViewHeight - recyclerViewHeight - paddingTop - paddingBottom
    frameLayout.layoutParams.apply {
        height = if (calcTextViewHeight > insideTextViewHeight) calcTextViewHeight else insideTextViewHeight
    }.also {
        // Assigning layoutParams back makes the view request a new layout with the changed height.
        frameLayout.layoutParams = it
    }
}

private fun mapPageToTrackName(page: String): String {
    // Unknown pages map to an empty string, which is still sent as the tracked page name.
    return when (page) {
        "shareNotebookPage" -> "share_notebook"
        "shareNotePage" -> "share_member"
        "publicLinkPrivilegePage" -> "sharelink_setting"
        else -> ""
    }
}

/**
 * Shows the remotely configured C2T text of a page and opens its URL on click.
 *
 * @param page config key of the page
 * @param tv TextView?
 * @param activity Activity
 */
fun bindC2tView(
        page: String, tv: TextView?, activity: Activity
) {
    if (tv == null) {
        return
    }
    // An empty default means no config, so the bean stays null and the TextView is left unchanged.
    val remoteConfig = ConfigManager.getInstance().getValue("eb_profile_c2t", "")
    val c2tSingleTextBean = if (TextHighlightUtil.isEmpty(remoteConfig)) {
        null
    } else {
        try {
            val json = JSONObject(remoteConfig).optJSONObject(page)
            val beanString = json?.toString()
            (if (TextHighlightUtil.isEmpty(beanString)) {
                null
            } else {
                Gson().fromJson(beanString, C2tSingleTextBean::class.java)
            })
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    c2tSingleTextBean?.apply {
        // The view is hidden when the entry is disabled or the account is unavailable, and "show"
        // is tracked only when it is visible.
        var showing = this.isEnable && !Global.accountManager().account.info.isUnavailable
        tv.visibility = if (showing) View.VISIBLE else View.GONE
        if (showing) {
            trackC2tEvent(mapPageToTrackName(page), "show")
        }
        // A missing text object gives an empty label.
        tv.text = this.text?.let {
            if (LocaleUtil.isChinese()) {
                it.cn
            } else {
                it.en
            }
        } ?: ""

        tv.setOnClickListener {
            // An empty URL makes the click do nothing, and no click event is tracked.
            if (!TextUtils.isEmpty(this.url)) {
                if (Global.features().isStagingEnabled) {
                    // The rewritten URL is stored back on the bean, so later clicks reuse it, and
                    // a second replace finds no "://www" to change.
                    this.url = this.url.replace("://www", "://stage")
                }
                activity.startActivity(WebActivity.createPlainUrlIntent(activity, Uri.parse(this.url)))
                trackC2tEvent(mapPageToTrackName(page), "click")
            }
        }
    }
}

fun trackC2tEvent(pageName: String, action: String) {
    AnalyticsTracker.trackEvent("c2t", pageName, action, null)
}
