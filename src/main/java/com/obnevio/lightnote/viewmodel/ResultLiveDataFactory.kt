/*
 * Supplies a new, empty MutableLiveData holding OnceValue<Int> on every call.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.lightnote.util.OnceValue

object ResultLiveDataFactory : () -> MutableLiveData<OnceValue<Int>> {
  override fun invoke() = MutableLiveData<OnceValue<Int>>()
}
