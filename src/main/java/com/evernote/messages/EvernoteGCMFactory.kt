/*
 * Dagger factory; create() returns this object and get() the shared instance.
 */
package com.evernote.messages

import dagger.internal.Factory

object EvernoteGCMFactory : Factory<EvernoteGCM> {
    @JvmStatic
    fun create(): EvernoteGCMFactory = this

    override fun get(): EvernoteGCM = EvernoteGCM.getInstance()
}
