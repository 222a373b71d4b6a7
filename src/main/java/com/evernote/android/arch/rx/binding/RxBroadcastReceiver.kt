/*
 * Wraps a broadcast receiver in an Observable. Each subscription registers its own receiver on the
 * application context and emits every matching Intent until disposal unregisters it.
 */
package com.evernote.android.arch.rx.binding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.reactivex.Observable

/**
 * Creating [BroadcastReceiver] as an [Observable].
 */
object RxBroadcastReceiver {
  fun create(context: Context, intentFilter: IntentFilter): Observable<Intent> {
    val appContext: Context = context.applicationContext
    return Observable.create<Intent> { emitter ->
      val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          emitter.onNext(intent)
        }
      }

      // Installed before registering, so disposing the subscription unregisters this receiver.
      emitter.setCancellable { appContext.unregisterReceiver(broadcastReceiver) }

      appContext.registerReceiver(broadcastReceiver, intentFilter)
    }
  }
}
