package app.calvafen

import android.view.View

object CalvafenCloseListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Dismissing fires CalvafenDismissListener, which clears the stored dialog and offer.
        CalvafenOfferController.dismissDialog()
    }
}
