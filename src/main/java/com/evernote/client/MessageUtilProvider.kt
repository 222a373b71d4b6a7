/*
 * A dependency factory that returns the message util of the account its provider supplies; the
 * account builds it once, so one account yields the same object each time.
 */
package com.evernote.client

import com.evernote.messaging.MessageUtil
import dagger.internal.Factory
import javax.inject.Provider

class MessageUtilProvider(private val accountProvider: Provider<Account>) : Factory<MessageUtil> {
    override fun get(): MessageUtil {
        val account = accountProvider.get()
        return account.getMessageUtil()
    }

}
