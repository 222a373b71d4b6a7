/*
 * Updates a ClipAttempt's attempt count through an IndexedCallable run on RxJava's single
 * scheduler, with the result delivered on the main thread.
 */
package com.obnevio.clipper

import com.evernote.clipper.ClipAttempt
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ClipperScheduler {
    companion object {
        @JvmStatic
        fun scheduleInvocation(attempt: ClipAttempt, attemptIndex: Int) {
            Single.fromCallable(IndexedCallable(attempt, attemptIndex))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        }
    }
}
