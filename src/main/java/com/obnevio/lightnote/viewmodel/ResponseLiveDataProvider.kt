/*
 * A function object that returns a new, empty MutableLiveData holding a CalendarDay response on
 * every call.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.calendarview.CalendarDay
import com.obnevio.lightnote.bean.ResponseJson

object ResponseLiveDataProvider: () -> MutableLiveData<ResponseJson<CalendarDay>>{
    override fun invoke(): MutableLiveData<ResponseJson<CalendarDay>> {
        return MutableLiveData<ResponseJson<CalendarDay>>()
    }
}
