package com.obnevio.share.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import com.obnevio.lightnote.R

/**
 * A dialog that rises from the bottom of its activity, as wide as the screen: the base of the
 * share sheets and the memo menus.
 */
open class ShareBaseDialog(private val activity: Activity) : Dialog(activity, R.style.ShareBaseDialog) {

    init {
        setCanceledOnTouchOutside(true)
    }

    fun getHostActivity(): Activity = activity

    /** Ties the dialog to the activity that shows it. */
    fun initDialog(activity: Activity) {
        setOwnerActivity(activity)
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
