/*
 * Handles the share button on the long image preview. It records the click, then checks in order:
 * pay wall, image still generating, and failed content, returning early at the first match.
 * Otherwise it opens the share dialog, which builds its bitmaps lazily through the activity.
 */
package com.evernote.ui.long_image

import android.view.View
import android.widget.Toast
import app.note.ServiceLevel
import app.share.preshare.PreShareManager
import com.evernote.ui.long_image.share.ShareLongImageDialog
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import app.prefs.getLargeImageThemeId
import com.evernote.ui.long_image.ConvertPictureTracker.trackClickShare
import com.obnevio.lightnote.widget.calendar.CalendarUtils.getVipId
import share.ShareTarget

internal class ShareClickListener(private val activity: LongImagePreviewActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val themeData = activity.themeStyle
        // With no theme or VIP material, the safe call gives null, and toString turns that into
        // the text "null".
        val themeMaterialId = themeData?.materialVip?.id.toString()
        val watermarkData = activity.watermarkStyle
        val watermarkMaterialId = watermarkData?.materialVip?.id.toString()
        trackClickShare(themeMaterialId, watermarkMaterialId, activity.guid)

        val appAccountData = Global.accountManager().account.info()
        // A basic-level account with a style applied is sent to the pay wall, and the remaining
        // checks are skipped.
        if (appAccountData.peanutsLevel.value == ServiceLevel.BASIC.value && activity.hasAppliedStyle
        ) {
            activity.showPayWall()
            return
        } else if (PreShareManager.requesting) {
            ToastUtils.makeToast(com.obnevio.lightnote.R.string.preview_long_image_is_being_generated, Toast.LENGTH_SHORT)
                .show()
            return
        } else if (PreShareManager.hasUnreadyContent()) {
            ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show()
            return
        }
        // The watermark text is uploaded only after all the checks pass, just before the dialog
        // opens.
        activity.uploadWatermarkText()

        // The bitmaps are built each time the dialog calls this function, and the share target
        // argument is ignored.
        val bitmapGetter = { _: ShareTarget? ->
            val bitmapPair = activity.buildShareSingle()
            bitmapPair
        }
        val dialog = ShareLongImageDialog(
            activity,
            bitmapGetter,
            activity.themeStyle.getLargeImageThemeId().toString(),
            getVipId(activity.watermarkStyle).toString(),
            activity.guid
        )
        dialog.show()
        // A reference to the dialog is kept on the activity after it is shown.
        activity.shareDialog = dialog
    }

}
