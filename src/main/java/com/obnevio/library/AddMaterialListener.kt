/*
 * Routes the add-material dialog's choice to the fragment. Each listed AddMaterialType opens the
 * matching capture or picker flow on MyLibraryFragment, then, except for FILE, logs a Library
 * analytics event. Types not listed fall into the empty branch and do nothing.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.AnalyticsTracker
import com.obnevio.library.view.AddMaterialDialog
import librarytype.AddMaterialType

class AddMaterialListener(
    private val fragment: MyLibraryFragment
) : AddMaterialDialog.OnAddTypeSelectedListener {
    override fun onTypeSelected(v: View, type: AddMaterialType) {
        when (type) {
            // WeChat import logs two events, one labelled add_material and one with an empty
            // label.
            AddMaterialType.WECHAT -> {
                fragment.openMiniProgram()
                AnalyticsTracker.trackEvent("Library", "import_wechat_file", "add_material", null)
                AnalyticsTracker.trackEvent("Library", "import_wechat", "", null)
            }
            AddMaterialType.CAMERA -> {
                fragment.openCamera()
                AnalyticsTracker.trackEvent("Library", "take_pic", "", null)
            }
            AddMaterialType.VIDEO -> {
                fragment.startVideoCapture()
                AnalyticsTracker.trackEvent("Library", "take_video", "", null)
            }

            AddMaterialType.GALLERY -> {
                fragment.openAlbum()
                AnalyticsTracker.trackEvent("Library", "open_album", "", null)
            }

            AddMaterialType.RECORD -> {
                fragment.setupRecordView()
                AnalyticsTracker.trackEvent("Library", "record_audio", "", null)
            }

            // Picking a file opens the picker without logging any event.
            AddMaterialType.FILE -> {
                fragment.openFilePicker()
            }

            else -> {
            }
        }
    }
}
