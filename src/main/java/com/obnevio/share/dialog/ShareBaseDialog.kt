package com.obnevio.share.dialog

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.view.Gravity
import android.view.ViewGroup
import com.obnevio.lightnote.R

/**
 * A dialog that rises from the bottom of its activity, as wide as the screen: the base of the
 * share sheets and the memo menus. It can show a progress message over itself while it works.
 */
open class ShareBaseDialog(activity: Activity?) : Dialog(activity!!, R.style.ShareBaseDialog) {

    protected var mActivity: Activity? = activity
    private var progress: ProgressDialog? = null

    init {
        setCanceledOnTouchOutside(true)
    }

    fun getHostActivity(): Activity = mActivity!!

    /** Ties the dialog to the activity that shows it. */
    fun attachActivity(activity: Activity?) {
        mActivity = activity
        activity?.let { setOwnerActivity(it) }
    }

    /** Shows the message with a spinner until hideProcessing. */
    fun showMessage(message: Int) {
        progress?.dismiss()
        progress = ProgressDialog.show(context, null, context.getString(message), true, true)
    }

    open fun hideProcessing() {
        progress?.dismiss()
        progress = null
    }

    /** Whether the dialog still shows over a live activity. */
    fun isActive(): Boolean = isShowing && mActivity?.isFinishing == false

    override fun onStart() {
        super.onStart()
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun dismiss() {
        hideProcessing()
        super.dismiss()
    }
}
