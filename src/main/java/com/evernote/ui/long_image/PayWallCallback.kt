package com.evernote.ui.long_image

import android.view.View
import androidx.fragment.app.DialogFragment
import com.obnevio.paywall.dialog.PayWallDialogFragment

class PayWallCallback(
    private val activity: LongImagePreviewActivity,
    private val themeId: String,
    private val watermarkId: String
) :
    PayWallDialogFragment.PayWallActionListener {
    /**
     * Each tracked action carries the theme id, the watermark id and the note guid.
     */
    override fun onDetailClick() {
        trackShowPrivilege(themeId, watermarkId, LongImagePreviewActivity.guidOf(activity))
    }

    override fun onClose() {
        trackDismissedUpsell(themeId, watermarkId, LongImagePreviewActivity.guidOf(activity))
    }

    /**
     * Protocol clicks are not tracked.
     */
    override fun onProtocolClick(v: View?) {

    }

    override fun onUpgrade(d: DialogFragment?) {
        trackAcceptedUpsell(themeId, watermarkId, LongImagePreviewActivity.guidOf(activity))
    }

    /**
     * Evercoin use is not tracked.
     */
    override fun onUseEvercoin() {

    }
}
