package com.obnevio.notebook.viewmodel

import androidx.lifecycle.ViewModel

/** The notebook picker's view model, kept across configuration changes. */
class NotebookViewModel : ViewModel()
