/*
 * Issues short-lived session auth tokens from the account's stored token and keeps them fresh. A
 * trigger relay, seeded with one initial value, restarts an hourly timer on each refresh() call.
 * Every tick asks the user store for a new token, and failures are logged and dropped. The newest
 * token is replayed to all subscribers through one shared upstream.
 */
package com.evernote.sync

import app.api.UserStoreClient
import com.evernote.client.Account
import io.reactivex.internal.operators.observable.ObservableReplay
import java.util.concurrent.TimeUnit
import app.device.LogcatLogger
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.ObjectHelper
import android.util.Log

/**
 * A class that takes care of automatically refreshing session auth tokens.
 */
class TemporaryAuthTokenProvider(
        private val userStoreClient: UserStoreClient,
        private val account: Account,
        ioScheduler: Scheduler
) {
    private val refreshTrigger = BehaviorRelay.create<Boolean>()
    private val authToken: Observable<String>

    fun getToken(): Observable<String> {
        return authToken
    }

    fun refresh() {
        refreshTrigger.accept(true)
    }

    init {
        // switchMap cancels the running timer on each trigger, and startWith(-1) emits at once, so
        // a token is fetched immediately; that first fetch runs on the thread that subscribed or
        // called refresh(), and later ones run on ioScheduler.
        val source = refreshTrigger.startWith(true)
                .switchMap { Observable.interval(1L, 1L, TimeUnit.HOURS, ioScheduler) // Refresh every hour
                .startWith(-1L) }
                .concatMap { tick -> Observable.just(tick)
                .map(object : Function<Long, String> {
                    @Throws(Exception::class)
                    override fun apply(tick: Long): String {
                        return userStoreClient.createSessionAuthenticationToken(account.info().authToken)
                    }
                })
                .doOnEach(TokenStartedConsumer)
                .doOnError(TokenErrorConsumer)
                .onErrorResumeNext(Observable.empty<String>()) }
        // Share the latest token between subscribers
        ObjectHelper.verifyPositive(1, "bufferSize")
        // Replay of size 1 gives late subscribers the last token; autoConnect(1) starts the chain
        // on the first subscription and keeps it running after subscribers leave.
        authToken = ObservableReplay.create(source, 1).autoConnect(1)
    }

    private object TokenStartedConsumer : Consumer<Notification<String>> {
        @Throws(Exception::class)
        override fun accept(signal: Notification<String>) {
            val logger = LogcatLogger.instance
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "Generating new temporary authentication token")
            }
        }
    }

    private object TokenErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(error: Throwable) {
            val logger = LogcatLogger.instance
            if (logger.isLoggable(Log.DEBUG, null)) {
                logger.log(Log.DEBUG, null, error, "Failed to create temporary authentication token")
            }
        }
    }
}
