/*
 * Sends a small JSON message through a MessageSender every 30 seconds, but only while the network
 * is reachable. startHeartBeat starts the timer and stopHeartBeat ends it. The interval runs on
 * the io scheduler and passes through a take-while filter that lets every tick through. It is then
 * observed on the Android main thread, so onNext and the send run there. heartBeats and disposable
 * are the shared state: the first marks a running timer and the second is what stopHeartBeat
 * disposes.
 */
package heartbeat

import android.util.Log
import app.service.MessageSender
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableTakeWhile
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate

class HeartbeatSender(private var sender: MessageSender?) : AnkoLogger {
    private var heartBeats: Observable<Long>? = null

    /**
     * Set in onSubscribe, so it is held before any tick arrives; disposing it stops the interval.
     */
    private var disposable: Disposable? = null

    /**
     * Creates and subscribes the heartbeat Observable once until stopHeartBeat.
     */
    fun startHeartBeat() {
        // Only the first call builds and subscribes. heartBeats stays set until stopHeartBeat, so
        // later calls add no second timer.
        if (heartBeats == null) {
            val hb = Observable.interval(30L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
            heartBeats = RxJavaPlugins.onAssembly(ObservableTakeWhile(hb, TickFilter.instance)).observeOn(AndroidSchedulers.mainThread())

            heartBeats!!.subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(tick: Long) {
                    // A tick that finds the network unreachable is dropped, not queued, so nothing
                    // is sent until a later tick.
                    if (!NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        val tag = loggerTag
                        if (Log.isLoggable(tag, Log.INFO)) {
                            Log.i(tag, "heartBeat onNext")
                        }
                        val heartBeat = JsonObject()
                        heartBeat.addProperty("type", "-1")
                        // sender must be non-null by the time a tick fires, or the !! throws; a
                        // fresh Gson serializes the object with its one type property.
                        sender!!.sendMessage(Gson().toJson(heartBeat))
                    }

                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })

        }
    }

    /**
     * Disposes the timer, so the next startHeartBeat starts a new one.
     */
    fun stopHeartBeat() {
        // Dispose first so the old timer stops; clearing heartBeats then lets startHeartBeat build
        // a new one.
        disposable?.dispose()
        disposable = null
        heartBeats = null
    }

    /**
     * Lets every tick through.
     */
    private class TickFilter<T> : Predicate<Long> {
        companion object {
            val instance = TickFilter<Any>()
        }

        override fun test(t: Long): Boolean {
            return true;

        }
    }


}
