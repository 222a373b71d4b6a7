/*
 * Supplies a new, empty MutableLiveData for a single JourneyBean on every call.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.lightnote.bean.JourneyBean

object JourneyLiveDataFactory : () -> MutableLiveData<JourneyBean> {
  override fun invoke() = MutableLiveData<JourneyBean>()
}
