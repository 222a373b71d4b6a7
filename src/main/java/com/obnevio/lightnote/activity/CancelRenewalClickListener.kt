/*
 * On a click, logs two tracking events and then shows a confirm dialog whose positive button goes
 * to UnsubscribeConfirmListener and whose negative button goes to UnsubscribeClickListener.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.evernote.util.DialogFactory
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker

private class CancelRenewalClickListener(private val activity: OrderHistoryActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        LightNoteTracker.track {
            setCategory("payment_history")
            setAction("click_unsubscribe")
            // When offerCode is null, the label is a single space.
            setLabel(activity.offerCode ?: " ")
            setType("click")
        }
        LightNoteTracker.track(PaymentHistoryTracker(activity))
        val dialog = DialogFactory.createBuilder(activity)
            .setMessage(activity.getString(R.string.dialog_cancel_renewal_title))
            .setPositiveButton(
                R.string.dialog_cancel_renewal_btn_yes,
                UnsubscribeConfirmListener(activity)
            )
            .setNegativeButton(
                R.string.dialog_cancel_renewal_btn_no,
                UnsubscribeClickListener(activity)
            )
            .create()
        // The show listener is set before show() so OrderDialogColorListener runs when the dialog
        // first appears.
        dialog.setOnShowListener(OrderDialogColorListener(activity, dialog))
        dialog.show()
    }

}
