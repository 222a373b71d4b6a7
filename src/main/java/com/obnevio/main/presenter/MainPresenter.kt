package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel

/**
 * The main tab screen's state holder; it outlives configuration changes.
 */
class MainPresenter : ViewModel()
