/*
 * Sends the pay wall dialog's user actions to ConvertPictureTracker. Each event is tagged with the
 * theme id, the watermark id and the activity's guid. Protocol clicks and the evercoin option have
 * no action here.
 */
package com.evernote.ui.long_image

import android.view.View
import androidx.fragment.app.DialogFragment
import com.evernote.ui.long_image.ConvertPictureTracker.trackAcceptedUpsell
import com.evernote.ui.long_image.ConvertPictureTracker.trackDismissedUpsell
import com.evernote.ui.long_image.ConvertPictureTracker.trackShowPrivilege
import com.obnevio.paywall.dialog.PayWallDialogFragment

class PayWallCallback(
    private val activity: LongImagePreviewActivity,
    private val themeId: String,
    private val watermarkId: String
) :
    PayWallDialogFragment.PayWallActionListener {
    override fun onDetailClick() {
        // A detail click is recorded as the user viewing the privileges.
        trackShowPrivilege(themeId, watermarkId, activity.guid)
    }

    override fun onClose() {
        trackDismissedUpsell(themeId, watermarkId, activity.guid)
    }

    override fun onProtocolClick(v: View?) {

    }

    override fun onUpgrade(d: DialogFragment?) {
        // The dialog argument is ignored, and only the acceptance is tracked.
        trackAcceptedUpsell(themeId, watermarkId, activity.guid)
    }

    override fun onUseEvercoin() {

    }
}
