/*
 * Function object that resolves LibraryViewModel through Koin's getSharedViewModel on the given
 * fragment. Fragments with the same host activity therefore get one shared instance. The qualifier
 * and parameters are passed through unchanged on every call.
 */
package com.obnevio.library

import androidx.fragment.app.Fragment
import com.obnevio.library.viewmodel.LibraryViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SharedViewModelProvider(
        private val thisSharedViewModel: Fragment,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?) : () -> LibraryViewModel {
    override fun invoke() = thisSharedViewModel.getSharedViewModel(qualifier, clazz = LibraryViewModel::class, parameters = parameters)
}
