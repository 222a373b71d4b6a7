/*
 * Returns a new MainPresenter whatever class is asked for, so it fits only requests for
 * MainPresenter.
 */
package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the main tab screen's [MainPresenter].
 */
class MainPresenterFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainPresenter() as T
}
