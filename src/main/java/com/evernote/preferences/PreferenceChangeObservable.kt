package com.evernote.preferences

import android.content.SharedPreferences
import fk.a_2
import io.reactivex.disposables.Disposables
import io.reactivex.internal.operators.observable.ObservableCreate
import vj.t_2
import vj.u_2
import vj.v_2

class PreferenceChangeObservable(private val preferences: SharedPreferences) {

    fun observeChanges(): t_2<ChangeEvent> =
        a_2.k(ObservableCreate(v_2<ChangeEvent> { emitter ->
            val listener = PreferenceChangeListener(emitter)

            // Each subscription registers its own listener. Android holds these listeners only
            // weakly, so the disposable below keeps the listener referenced.
            preferences.registerOnSharedPreferenceChangeListener(listener)

            // Disposing the subscription unregisters the listener, so no events are delivered
            // after that.
            emitter.setDisposable(Disposables.fromRunnable {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            })
        }))!!

    data class ChangeEvent(val preferences: SharedPreferences, val key: String)

    private class PreferenceChangeListener(private val emitter: u_2<ChangeEvent>) : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {
            emitter.onNext(ChangeEvent(preferences, key))
        }
    }
}
