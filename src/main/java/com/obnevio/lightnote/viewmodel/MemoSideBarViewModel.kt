/*
 * Builds an Intent carrying a NoteFilterType and, if given, a FilterParam, and publishes it
 * through one LiveData that observers read via getLiveData().
 */
package com.obnevio.lightnote.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.lightnote.bean.FilterParam
import com.obnevio.lightnote.bean.NoteFilterType

class MemoSideBarViewModel : ViewModel() {
    /**
     * Gives the lazy property's JVM accessor a distinct name so it cannot clash with the explicit
     * getLiveData() method.
     */
    @get:JvmName("lazyLiveData")
    private val liveData: MutableLiveData<Intent> by lazy { MutableLiveData<Intent>() }

    fun postNoteTypeAndFilter(noteType: NoteFilterType, filter: String?) {
        val intent = Intent()
        intent.putExtra("extra_note_type", noteType)
        // A null or empty filter leaves the extra out entirely rather than storing an empty
        // FilterParam.
        if (!filter.isNullOrEmpty()) {
            intent.putExtra("extra_filter_param", FilterParam(filter))
        }
        // postValue accepts calls from any thread.
        liveData.postValue(intent)
    }

    fun getLiveData(): MutableLiveData<Intent> {
        return liveData
    }
}
