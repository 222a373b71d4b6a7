/*
 * Turns SharedPreferences change callbacks into an RxJava Observable. Each subscription registers
 * its own listener and unregisters it on disposal. Changes reported with a null key are dropped.
 */
package com.evernote.preferences

import android.content.SharedPreferences
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.disposables.Disposables
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class PreferenceChangeObservable(private val preferences: SharedPreferences) {

    /**
     * ObservableCreate passed through RxJavaPlugins.onAssembly is the path Observable.create
     * takes, so assembly hooks still apply.
     */
    fun observeChanges(): Observable<ChangeEvent> =
        RxJavaPlugins.onAssembly(ObservableCreate(ObservableOnSubscribe<ChangeEvent> { emitter ->
            val listener = PreferenceChangeListener(emitter)

            preferences.registerOnSharedPreferenceChangeListener(listener)

            // Disposing the subscription unregisters the listener, so preferences stop holding it
            // and its emitter.
            emitter.setDisposable(Disposables.fromRunnable {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            })
        }))!!

    data class ChangeEvent(val preferences: SharedPreferences, val key: String)

    private class PreferenceChangeListener(private val emitter: ObservableEmitter<ChangeEvent>) : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            if (key != null) emitter.onNext(ChangeEvent(preferences, key))
        }
    }
}
