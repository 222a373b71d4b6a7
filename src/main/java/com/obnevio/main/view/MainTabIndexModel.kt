/*
 * Holds the selected tab index as LiveData, which stays empty until a value is posted to it.
 */
package com.obnevio.main.view

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class MainTabIndexModel(application: Application) : AndroidViewModel(application) {

    val tabIndex = MutableLiveData<Int>()
}
