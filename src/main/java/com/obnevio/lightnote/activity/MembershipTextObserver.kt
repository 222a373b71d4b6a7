/*
 * On each change, sets tv_membership from the membership view model: the status text alone when
 * the gift title is empty, otherwise status and gift title on two lines, the second smaller and
 * grey.
 */
package com.obnevio.lightnote.activity

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.membership.PresentSource

internal class MembershipTextObserver<T>(private val activity: MemoSettingActivity) : Observer<T> {
    override fun onChanged(t: T) {
        val membership = activity.membershipViewModel
        var yxbjVipGiftModule = activity.getString(membership.getGiftTitleRes())
        val textView = activity.findViewById<TextView>(R.id.tv_membership)
        textView.text = if (yxbjVipGiftModule.isEmpty()) {
            membership.getStatusText()
        } else {
            val levelValue = Global.accountManager().account.info().memoLevel
            // Only VERSE_PRO and VERSE_SUPER_VIP levels see the bare gift title; any other level
            // gets it placed into the gift-from format string.
            if (levelValue != PresentSource.VERSE_PRO.value && levelValue != PresentSource.VERSE_SUPER_VIP.value) {
                yxbjVipGiftModule = String.format(activity.getString(R.string.light_note_membership_gift_from_yxbj), yxbjVipGiftModule)
            }
            val sourceText = "${membership.getStatusText()}\n$yxbjVipGiftModule"
            SpannableStringBuilder(sourceText).apply {
                // Spans split at the first index of the gift line in the combined text: before it
                // 13dp, from it to the end 12dp in #999999; e.g. "Pro" and "Gift" make
                // "Pro\nGift", split at index 4.
                setSpan(ForegroundColorSpan(Color.parseColor("#999999")), sourceText.indexOf(yxbjVipGiftModule), sourceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(NetworkUtils.dpToPx(13f)), 0, sourceText.indexOf(yxbjVipGiftModule), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(NetworkUtils.dpToPx(12f)), sourceText.indexOf(yxbjVipGiftModule), sourceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
