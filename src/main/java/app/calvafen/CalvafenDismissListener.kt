/*
 * Clears the controller's stored dialog and offer once the dialog closes, so that showOfferDialog
 * can build a new one.
 */
package app.calvafen

import android.content.DialogInterface

object CalvafenDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        CalvafenOfferController.clearAlertDialog(null)
        CalvafenOfferController.clearOfferStrategy(null)
    }
}
