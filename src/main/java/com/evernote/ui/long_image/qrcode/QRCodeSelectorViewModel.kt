/*
 * Holds one activity's QR code choice: selected starts true and enabled starts false. setSelected
 * skips equal values so that observers are not notified again.
 */
package com.evernote.ui.long_image.qrcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class QRCodeSelectorViewModel : ViewModel() {
    val selected = MutableLiveData(true)
    val enabled = MutableLiveData(false)
    val qrCodeText = MutableLiveData(" ")

    fun setSelected(selected: Boolean) {
        if (this.selected.value == selected) return
        this.selected.value = selected
    }

}
