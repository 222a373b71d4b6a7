/*
 * Builds the Koin module for the library screens: one Gson and one LibraryApi from
 * ApiClientProvider feed a single LibraryRepository, which both LibraryViewModel and
 * LibraryDetailViewModel receive.
 */
package com.obnevio.di

import com.evernote.client.Account
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.library.http.ApiClientProvider
import com.obnevio.library.http.LibraryApi
import com.obnevio.library.viewmodel.LibraryDetailViewModel
import com.obnevio.library.viewmodel.LibraryViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import repository.LibraryRepository

/**
 * Koin singles are built once per container, so the repository and both view models share one Gson
 * instance.
 */
val appModule = module {
    single<Gson> { Gson() }
    single<LibraryApi>() {
        ApiClientProvider.getApi()
    }

    single<LibraryRepository> {
        LibraryRepository(get<LibraryApi>(), get<Gson>())
    }

    // A factory, so each injection reads the account manager's current account again instead of
    // keeping the first one.
    factory<Account> {
        AppComponents.accountManager().account
    }

    viewModel {
        LibraryViewModel(get<LibraryRepository>())
    }

    viewModel {
        LibraryDetailViewModel(get<LibraryRepository>())
    }
}
