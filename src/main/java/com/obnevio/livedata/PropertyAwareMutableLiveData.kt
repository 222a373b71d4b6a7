/*
 * A MutableLiveData whose setValue drops any value equal (by ==) to the current one, so observers
 * are dispatched only on an actual change.
 */
package com.obnevio.livedata

import androidx.lifecycle.MutableLiveData

open class PropertyAwareMutableLiveData<T> : MutableLiveData<T> {
    override fun setValue(newValue: T) {
        if (newValue == value) {
            return
        }
        super.setValue(newValue)
    }

    constructor() : super()

    constructor(initialValue: T) : super(initialValue)
}
