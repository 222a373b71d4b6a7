/*
 * Confirms the unsubscribe. It logs a payment_history click_ok click labelled with the offer code,
 * or a space when the code is null. It then asks the view model to unsign the agreement and closes
 * the dialog.
 */
package com.obnevio.lightnote.activity

import android.content.DialogInterface
import app.text.TrackingTextHelper
import com.obnevio.lightnote.util.LightNoteTracker

class UnsubscribeConfirmListener(
    private val activity: OrderHistoryActivity
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, p1: Int) {
        LightNoteTracker.track {
            TrackingTextHelper.setCategoryAndAction(this, "\$receiver", "payment_history", "click_ok")
            setLabel(activity.offerCode ?: " ")
            setType("click")
        }
        activity.viewModel.unsignAgreement()
        di!!.dismiss()
    }
}
