/*
 * Acts as one event handler that fans events out to per-fragment registrations, kept in a single
 * map keyed by exact event class. Callers register a class for a fragment and attach listeners to
 * the returned registration. handle delivers an event only to enabled registrations whose fragment
 * is the context's fragment. Registrations drop out on cancel or when their fragment reaches
 * ON_DESTROY, and classes left with no registrations are removed from the map.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.evernote.android.ce.event.CeEvent
import com.evernote.ui.note.CeNoteFragment

import cancellation.Cancelable
import logging.Logger
import android.util.Log

object CommonEventHandler : CeEventHandler {
    private val handlersByEventType =
        HashMap<Class<out CeEvent>, MutableList<EventRegistration<out CeEvent>>>()

    override fun matches(ceEvent: CeEvent): Boolean {
        // Lookup uses the exact runtime class, so a subclass of a registered type does not match.
        return handlersByEventType[ceEvent::class.java] != null
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        val logger = Logger.instance
        // 3 is the debug priority
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "CeJavascriptBridge:  MindmapHandler:: $ceEvent")
        }
        // Filtering into a new list lets listeners cancel registrations during dispatch without
        // altering the list being iterated; when the class has no entry, handle returns early.
        val registrations: MutableList<EventRegistration<out CeEvent>> =
            handlersByEventType[ceEvent::class.java]
                ?.filter { it.enabled && it.fragment === context.fragment }
                ?.toMutableList() ?: return

        for (registration: EventRegistration<out CeEvent> in registrations) {
            (registration as EventRegistration<CeEvent>).dispatch(ceEvent)
        }

    }

    fun <T : CeEvent> register(
        c: Class<T>,
        fragment: CeNoteFragment
    ): EventRegistration<T> {
        val registration: EventRegistration<T> =
            EventRegistration<T>(fragment, c)
        // Registering the same class twice for one fragment adds a second registration, so each
        // dispatch reaches both.
        handlersByEventType.getOrPut(c) { ArrayList() }.add(registration)
        return registration
    }

    class EventRegistration<T : CeEvent>(val fragment: CeNoteFragment, c: Class<T>) :
        LifecycleObserver, Cancelable {

        private val listeners = ArrayList<(T) -> Unit>()

        fun dispatch(ceEvent: Any) {
            listeners.forEach {
                it(ceEvent as T)
            }
        }

        var enabled = true
            private set

        fun addListener(l: (T) -> Unit) {
            listeners.add(l)
        }

        init {
            // Observing the fragment lifecycle is what makes destroy run on ON_DESTROY.
            fragment.lifecycle.addObserver(this)
        }

        override fun cancel() {
            enabled = false
            // Cancel sweeps out every disabled registration across all types, not only the ones
            // under this class.
            handlersByEventType.forEach { (_, handlers) ->
                handlers.removeAll { !it.enabled }
            }
            // Empty types are dropped so matches returns false for them again.
            handlersByEventType.filter { (k, h) -> h.isEmpty() }.keys.toList()
                .forEach { handlersByEventType.remove(it) }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun destroy() {
            handlersByEventType.forEach { (_, handlers) ->
                handlers.removeAll { it.fragment === fragment || !it.enabled }
            }
            handlersByEventType.filter { (k, h) -> h.isEmpty() }.keys.toList()
                .forEach { handlersByEventType.remove(it) }
        }
    }
}
