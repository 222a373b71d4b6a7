/*
 * Holds UI state for a signature selector as LiveData: enable and visibility flags for a primary
 * and a secondary option, four text fields, and a summary that fires whenever any flag changes.
 * The description text is filled on demand from a note's creation time.
 */
package com.evernote.ui.long_image.signature

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.evernote.util.Global
import com.obnevio.lightnote.R
import java.text.SimpleDateFormat
import java.util.Locale

class SignatureSelectorViewModel @JvmOverloads constructor(
    application: Application
) : AndroidViewModel(application) {

    val primaryEnabled = MutableLiveData(true)
    val secondaryEnabled = MutableLiveData(false)
    val primaryVisible = MutableLiveData(true)
    val secondaryVisible = MutableLiveData(false)

    /**
     * Each of the four flags is a source here, so an observer of summary is notified after every
     * update to any of them.
     */
    val summary = MediatorLiveData<String>().apply {
        addSource(primaryEnabled) { value = "" }
        addSource(secondaryEnabled) { value = "" }
        addSource(primaryVisible) { value = "" }
        addSource(secondaryVisible) { value = "" }
    }

    val titleText = MutableLiveData("")
    val descriptionText = MutableLiveData("")
    val timeText = MutableLiveData("")
    val statusText = MutableLiveData("")

    fun updateCreateTimeDescription(noteGuid: String) {
        val recentListHelper = Global.accountManager().account.uiHelper
        // The helper is told whether the guid is a linked note before it looks up that note's
        // creation time.
        val createTime = recentListHelper.noteCreatedTime(
            noteGuid,
            recentListHelper.isLinkedNote(noteGuid)
        )

        // Setting value this way must happen on the main thread; the date pattern comes from a
        // string resource and the default locale, and the formatted date fills the description
        // template.
        descriptionText.value = getApplication<Application>().getString(
            R.string.preview_long_image_create_time_desc,
            SimpleDateFormat(
                getApplication<Application>().getString(R.string.preview_long_image_create_time_date),
                Locale.getDefault()
            ).format(createTime)
        )
    }
}
