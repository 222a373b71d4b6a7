/*
 * On a dialog button click in order history, logs the same fields as PaymentHistoryTracker, built
 * inline: payment_history show_unsubscribe, labelled with the offer code or a space. Then it
 * closes the dialog.
 */
package com.obnevio.lightnote.activity

import android.content.DialogInterface
import app.text.TrackingTextHelper
import com.obnevio.lightnote.util.LightNoteTracker

class UnsubscribeClickListener(
    private val activity: OrderHistoryActivity
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, p1: Int) {
        LightNoteTracker.track {
            TrackingTextHelper.setCategoryAndAction(this, "\$receiver", "payment_history", "show_unsubscribe")
            setLabel(activity.offerCode ?: " ")
            setType("show")
        }
        di!!.dismiss()
    }
}
