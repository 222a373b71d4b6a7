/*
 * Holds the watermark text being edited as live data, and unregisters itself from the RxBus when
 * the view model is cleared.
 */
package com.evernote.ui.long_image.watermark

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bus.RxBus

class EditWaterMarkViewModel: ViewModel() {
    public val watermarkText: MutableLiveData<String> = MutableLiveData<String>();

    override fun onCleared() {
        super.onCleared()
        RxBus.getInstance().unregister(this);
    }

}
