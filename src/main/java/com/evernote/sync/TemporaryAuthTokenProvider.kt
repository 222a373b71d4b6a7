package com.evernote.sync

import app.api.UserStoreClient
import com.evernote.client.Account
import io.reactivex.internal.operators.observable.s0_2
import java.util.concurrent.TimeUnit
import app.device.Logger2

/**
 * A class that takes care of automatically refreshing session auth tokens.
 */
class TemporaryAuthTokenProvider(
        private val userStoreClient: UserStoreClient,
        private val account: Account,
        ioScheduler: vj.z_2
) {
    private val refreshTrigger = com.jakewharton.rxrelay2.b_2.A0<Boolean>()
    private val authToken: vj.t_2<String>

    fun getToken(): vj.t_2<String> {
        return authToken
    }

    fun refresh() {
        refreshTrigger.accept(true)
    }

    init {
        val source = vj.t_2.M(1L, 1L, TimeUnit.HOURS, ioScheduler) // Refresh every hour
                .h0(-1L)
                .Q(object : zj.j_2<Long, String> {
                    @Throws(Exception::class)
                    override fun apply(tick: Long): String {
                        return userStoreClient.createSessionAuthenticationToken(account.info().authToken)
                    }
                })
                .v(TokenStartedConsumer)
                .x(TokenErrorConsumer)
                .q0(refreshTrigger)
        // Share the latest token between subscribers
        bk.b_2.c(1, "bufferSize")
        authToken = s0_2.B0(source, 1).z0(1)
    }

    private object TokenStartedConsumer : zj.f_2<vj.s_2> {
        @Throws(Exception::class)
        override fun accept(signal: vj.s_2) {
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "Generating new temporary authentication token")
            }
        }
    }

    private object TokenErrorConsumer : zj.f_2<Throwable> {
        @Throws(Exception::class)
        override fun accept(error: Throwable) {
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, error, "Failed to create temporary authentication token")
            }
        }
    }
}
