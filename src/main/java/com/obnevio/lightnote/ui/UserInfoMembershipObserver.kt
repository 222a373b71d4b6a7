/*
 * Puts a membership badge to the right of the user name whenever the membership value changes. The
 * emitted Int is not read; the premium check comes from the view model. Nothing happens while the
 * fragment has no activity, or when the drawable fails to load.
 */
package com.obnevio.lightnote.ui

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.CalendarUtils

internal class UserInfoMembershipObserver(private val userInfoFragment: UserInfoFragment) : Observer<Int> {
    override fun onChanged(t: Int) {
        userInfoFragment.activity?.let { context ->
            val drawable = ContextCompat.getDrawable(
                context,
                if (userInfoFragment.membershipViewModel.isPremium()) {
                    R.drawable.icon_membership_pre
                } else {
                    R.drawable.icon_membership_basic
                }
            ) ?: return
            // setCompoundDrawables draws nothing unless bounds are set, so this fixes the badge at
            // 30 by 17 dp.
            drawable.setBounds(
                0, 0,
                CalendarUtils.dpToPx(30),
                CalendarUtils.dpToPx(17)
            )
            userInfoFragment.requireView().findViewById<TextView>(R.id.tv_user_name)
                .setCompoundDrawables(null, null, drawable, null)
        }
    }
}
