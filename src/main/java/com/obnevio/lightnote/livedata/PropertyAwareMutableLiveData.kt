/*
 * MutableLiveData that ignores setValue when the new value equals the current one, so observers
 * get no repeat notification for an unchanged value.
 */
package com.obnevio.lightnote.livedata

import androidx.lifecycle.MutableLiveData

open class PropertyAwareMutableLiveData<T> : MutableLiveData<T> {
  constructor() : super()
  constructor(value: T) : super(value)

  override fun setValue(value: T?) {
    if (value == getValue()) {
      return
    }
    super.setValue(value)
  }
}
