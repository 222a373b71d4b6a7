/*
 * A singleton Dagger factory: create() returns the object itself, and get() returns RxAndroid's
 * main-thread scheduler.
 */
package com.evernote.android.arch.rx.scheduler

import dagger.internal.Factory
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

object MainSchedulerFactory : Factory<Scheduler> {
    @JvmStatic
    fun create(): MainSchedulerFactory = this

    override fun get(): Scheduler = AndroidSchedulers.mainThread()
}
