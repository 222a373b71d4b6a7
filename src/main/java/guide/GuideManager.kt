package guide

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.preference.PreferenceManager
import app.context.dpToPx
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.beginnerguidance.GuidanceHelper

/** First-use hints of the mind map editor: each one shows once, by the view it explains. */
object GuideManager {
    private val texts = mapOf(
        "guide_switch_mode" to R.string.guide_switch_mode,
        "guide_add_node" to R.string.guide_add_node,
        "guide_adjust_indent" to R.string.guide_adjust_indent
    )

    /** onFinished runs when the hint is closed, or at once when it was shown before. */
    fun showGuide(anchor: View, activity: Activity, key: String, onFinished: (() -> Unit)?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val text = texts[key]
        if (text == null || prefs.getBoolean(key, false)) {
            onFinished?.invoke()
            return
        }
        prefs.edit().putBoolean(key, true).apply()
        GuidanceHelper.GuideViewBuilder(activity)
            .setAnchorView(anchor)
            .setGravity(Gravity.BOTTOM)
            .setShowArrow(true)
            .setArrowWidth(activity.dpToPx(18))
            .setArrowHeight(activity.dpToPx(18))
            .setMaxWidth(R.dimen.light_note_drawer_guidance_max_width)
            .setText(text)
            .setDismissOnOutsideTouch(true)
            .setDismissOnInsideTouch(true)
            .setOnDismissListener { onFinished?.invoke() }
            .build()
            .show()
    }
}
