/*
 * Reads install attribution on an io thread through TrackIdSubscriber and hands it to AdsUploader
 * on the main thread. A null context does nothing.
 */
package com.obnevio.utils

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object HuaweiAttribution {
    fun fetchAttribution(context: Context?){
        context ?: return
        Observable.create(TrackIdSubscriber(context)).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(AdsUploader)
    }
}
