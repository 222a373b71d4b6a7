/*
 * Handles a tap on a suggested tag bubble. Users without premium and with an AI level no higher
 * than basic are passed to the supplied click listener instead. For the rest, a non-empty, valid
 * tag is tracked, added and removed from the smart suggestions, and then the tag views are
 * refreshed.
 */
package com.evernote.ui

import android.text.TextUtils
import android.view.View
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.bubblefield.BubbleField
import com.evernote.util.Global
import app.note.ServiceLevel

internal open class TagEditSuggestionListener(
    private val fragment: TagEditDialogFragment,
    private val listener: View.OnClickListener
) : BubbleField.ActionListener<Any> {
    override fun onItemAction(data: Any, v: View) {
        val tag = data as String
        // Either a premium account or an AI service level above BASIC gives access to suggested
        // tags.
        val hasPremiumAbility: Boolean = Global.accountManager().account.info().isPremium() ||
                Global.accountManager().account.info().aiLevel.getValue() > ServiceLevel.BASIC.getValue()
        if (!hasPremiumAbility) {
            listener.onClick(v)
            return
        }
        if (!TextUtils.isEmpty(tag) && fragment.validateTag(tag)) {
            AnalyticsTracker.trackEvent("auto_tags", "auto_tags_consequence", "click_consequence", null)
            fragment.addTag(tag)
            fragment.smartTags.remove(tag)
            fragment.refreshTagViews()
        }
    }
}
