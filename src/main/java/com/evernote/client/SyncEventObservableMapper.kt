/*
 * Maps each sync event to a Boolean stream that ticks at once and then every 20 milliseconds. It
 * keeps only ticks when the controller is not syncing, and each emits whether the event was a
 * successful SyncDone. The stream never completes by itself.
 */
package com.evernote.client

import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import io.reactivex.Observable

internal class SyncEventObservableMapper(val syncController: SyncController) : Function<SyncEvent, Observable<Boolean>> {
    override fun apply(syncEvent: SyncEvent): Observable<Boolean> {
        return Observable.interval(20, TimeUnit.MILLISECONDS).startWith(0).filter(IdleSyncFilter(this)).map(UploadingStateMapper(syncEvent))
    }
}
