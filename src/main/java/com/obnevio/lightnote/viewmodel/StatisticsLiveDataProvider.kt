/*
 * A function object that returns a new, empty MutableLiveData for a list of memo statistics on
 * every call.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.lightnote.bean.MemoStatisticBean

object StatisticsLiveDataProvider : () -> MutableLiveData<List<MemoStatisticBean>> {
    override fun invoke(): MutableLiveData<List<MemoStatisticBean>> {
        return MutableLiveData<List<MemoStatisticBean>>()
    }

}
