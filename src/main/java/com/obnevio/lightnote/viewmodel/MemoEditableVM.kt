/*
 * Holds a memo editor's dirty and focus state as observable flags, with focus starting false.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.ViewModel
import com.obnevio.lightnote.livedata.PropertyAwareMutableLiveData

class MemoEditableVM : ViewModel() {

    val dirty = PropertyAwareMutableLiveData<Boolean>()

    val focused = PropertyAwareMutableLiveData(false)

}
