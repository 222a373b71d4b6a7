/*
 * Passes the settings edit_photo click values, together with the builder, to
 * CommonUtils.populateFieldsChecked to fill in.
 */
package com.obnevio.lightnote.activity

import app.text.CommonUtils
import com.obnevio.lightnote.util.LightNoteTrackParam

object EditPhotoTracker : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        CommonUtils.populateFieldsChecked(builder, "\$receiver", "settings", "edit_photo", "click", "settings")
    }
}
