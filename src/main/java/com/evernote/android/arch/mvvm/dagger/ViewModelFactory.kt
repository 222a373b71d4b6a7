package com.evernote.android.arch.mvvm.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * Makes each view model through the provider registered for its class.
 */
class ViewModelFactory(private val providers: Map<out Class<*>, Provider<*>>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.cast(providers[modelClass]?.get() ?: throw IllegalArgumentException("Unknown view model $modelClass"))!!
}
