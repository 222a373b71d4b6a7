/*
 * A function object that returns a new, empty MutableLiveData<Int> on every call.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData

object IntLiveDataProvider : () -> MutableLiveData<Int>{
    override fun invoke(): MutableLiveData<Int> {
        return MutableLiveData<Int>()
    }
}
