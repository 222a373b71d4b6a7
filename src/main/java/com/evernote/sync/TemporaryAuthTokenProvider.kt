package com.evernote.sync

import app.api.UserStoreClient
import com.evernote.client.Account
import io.reactivex.internal.operators.observable.ObservableReplay
import java.util.concurrent.TimeUnit
import logging.Logger2
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.ObjectHelper

/**
 * A class that takes care of automatically refreshing session auth tokens.
 */
class TemporaryAuthTokenProvider(
        private val userStoreClient: UserStoreClient,
        private val account: Account,
        ioScheduler: Scheduler
) {
    private val refreshTrigger = BehaviorRelay.A0<Boolean>()
    private val authToken: Observable<String>

    fun getToken(): Observable<String> {
        return authToken
    }

    fun refresh() {
        refreshTrigger.accept(true)
    }

    init {
        val source = Observable.M(1L, 1L, TimeUnit.HOURS, ioScheduler) // Refresh every hour
                .h0(-1L)
                .Q(object : Function<Long, String> {
                    @Throws(Exception::class)
                    override fun apply(tick: Long): String {
                        return userStoreClient.createSessionAuthenticationToken(account.info().authToken)
                    }
                })
                .v(TokenStartedConsumer)
                .x(TokenErrorConsumer)
                .q0(refreshTrigger)
        // Share the latest token between subscribers
        ObjectHelper.c(1, "bufferSize")
        authToken = ObservableReplay.B0(source, 1).z0(1)
    }

    private object TokenStartedConsumer : Consumer<Notification> {
        @Throws(Exception::class)
        override fun accept(signal: Notification) {
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "Generating new temporary authentication token")
            }
        }
    }

    private object TokenErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(error: Throwable) {
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, error, "Failed to create temporary authentication token")
            }
        }
    }
}
