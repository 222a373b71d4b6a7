package com.evernote.ui.long_image

import android.view.View
import app.note.ServiceLevel
import app.share.preshare.PreShareManager
import com.evernote.ui.long_image.share.ShareLongImageDialog
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.getVipId
import material.getLargeImageThemeId
import share.ShareTarget

internal class ShareClickListener(private val activity: LongImagePreviewActivity) :
    View.OnClickListener {

    /**
     * Tracking runs before the checks, so blocked clicks are recorded too. A null id becomes the
     * string "null".
     */
    override fun onClick(v: View?) {
        val themeData = LongImagePreviewActivity.themeStyleOf(activity)
        val themeMaterialId = themeData?.materialVip?.id.toString()
        val watermarkData = LongImagePreviewActivity.watermarkStyleOf(activity)
        val watermarkMaterialId = watermarkData?.materialVip?.id.toString()
        trackClickShare(themeMaterialId, watermarkMaterialId, LongImagePreviewActivity.guidOf(activity))

        val appAccountData = Global.accountManager().account.info()
        // Basic-level accounts with an applied style get the pay wall. The in-progress and
        // unready-content checks follow, and each check returns early.
        if (appAccountData.peanutsLevel.value == ServiceLevel.BASIC.value && LongImagePreviewActivity.hasAppliedStyle(
                activity
            )
        ) {
            LongImagePreviewActivity.showPayWall(activity)
            return
        } else if (PreShareManager.isRequesting()) {
            ToastUtils.makeToast(com.obnevio.lightnote.R.string.preview_long_image_is_being_generated, 0)
                .show()
            return
        } else if (PreShareManager.hasUnreadyContent()) {
            ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, 0).show()
            return
        }
        // Runs only after every check has passed.
        LongImagePreviewActivity.uploadWatermarkText(activity)

        // Ignores the share target. The long image is built only when the dialog calls this.
        val bitmapGetter = { _: ShareTarget ->
            val bitmapPair = LongImagePreviewActivity.createLongImage(activity)
            bitmapPair
        }
        val dialog = ShareLongImageDialog(
            activity,
            bitmapGetter,
            getLargeImageThemeId(LongImagePreviewActivity.themeStyleOf(activity)).toString(),
            getVipId(LongImagePreviewActivity.watermarkStyleOf(activity)).toString(),
            LongImagePreviewActivity.guidOf(activity)
        )
        dialog.show()
        // The dialog is stored on the activity after it is shown.
        LongImagePreviewActivity.setShareDialog(activity, dialog)
    }

}
