/*
 * A singleton Dagger factory: create() returns the object itself, and get() returns RxJava's
 * shared io() scheduler.
 */
package com.evernote.android.arch.rx.scheduler

import dagger.internal.Factory
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

object BackgroundSchedulerFactory : Factory<Scheduler> {
    @JvmStatic
    fun create(): BackgroundSchedulerFactory = this

    override fun get(): Scheduler = Schedulers.io()
}
