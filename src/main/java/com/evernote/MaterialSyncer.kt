package com.evernote

import android.content.Context
import android.content.Intent
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.Global
import com.obnevio.library.http.LibrarySyncService
import io.reactivex.functions.Consumer

/** Starts the material library's sync once a signed-in new user has gone through onboarding. */
class MaterialSyncer(private val context: Context) : Consumer<Boolean> {
    override fun accept(onboarded: Boolean) {
        if (onboarded && Global.accountManager().isLoggedIn()) {
            EvernoteJobIntentService.enqueueWork(LibrarySyncService::class.java, Intent(context, LibrarySyncService::class.java))
        }
    }
}
