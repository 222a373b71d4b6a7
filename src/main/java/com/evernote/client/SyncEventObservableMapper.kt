package com.evernote.client

import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import vj.t_2

internal class SyncEventObservableMapper(val syncController: SyncController) : Function<SyncEvent2, t_2<Boolean>> {
    override fun apply(syncEvent: SyncEvent2): t_2<Boolean> {
        // IdleSyncFilter gates this per-event stream, and UploadingStateMapper maps each item to
        // that event's success. The 20 is in milliseconds.
        return t_2.N(20, TimeUnit.MILLISECONDS).h0(0).B(IdleSyncFilter(this)).Q(UploadingStateMapper(syncEvent))
    }
}
