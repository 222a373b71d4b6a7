/*
 * Supplies a new, empty MutableLiveData<Boolean> on every call.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData

object BooleanLiveDataFactory : () -> MutableLiveData<Boolean> {
  override fun invoke() = MutableLiveData<Boolean>()
}
