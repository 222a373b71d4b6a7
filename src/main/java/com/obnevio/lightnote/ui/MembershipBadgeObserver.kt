/*
 * Refreshes the membership badge to the right of the user name whenever the observed value
 * changes; the value is only cast to Int, and the badge image follows the membership view model's
 * premium flag.
 */
package com.obnevio.lightnote.ui

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.context.DensityUtils
import com.obnevio.lightnote.R

class MembershipBadgeObserver<T>(private val activity: UserInfoMainActivity) : Observer<T> {
    override fun onChanged(t: T) {
        t as Int
        val drawableId = if (UserInfoMainActivity.getMembershipViewModel(activity).isPremium()) {
            R.drawable.icon_membership_pre
        } else {
            R.drawable.icon_membership_basic
        }

        ContextCompat.getDrawable(activity, drawableId)?.let {
            // setCompoundDrawables draws with the bounds already set, so the 30 by 17 dp size is
            // applied first; a drawable that fails to load leaves the name view unchanged.
            it.setBounds(0, 0,
                DensityUtils.dpToPx(activity, 30),
                DensityUtils.dpToPx(activity, 17)
            )
            activity.findViewById<TextView>(R.id.tv_user_name).setCompoundDrawables(null, null, it, null)
        }
    }

}
