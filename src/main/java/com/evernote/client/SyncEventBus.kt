/*
 * Routes each sync event to up to three places: the account's sync status, an in-process relay for
 * Rx subscribers, and an Android broadcast built from the event. postEvent is the single path, and
 * dispatchEvent calls it with unordered broadcasts. observeIdle is built on observeEvents, so it
 * only sees events posted after it subscribes. startSync and isSyncing hand off to SyncService.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.helper.SyncStatus
import app.context.sendEvernoteBroadcast
import app.context.sendOrderedEvernoteBroadcast
import com.evernote.util.Global
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import logging.Logger
import io.reactivex.schedulers.Schedulers

class SyncEventBus : SyncController {

    /**
     * Serialized so accept may be called from several threads at once; a PublishRelay replays
     * nothing, so late subscribers miss earlier events.
     */
    private val eventRelay = PublishRelay.create<SyncEvent>().toSerialized()

    override fun observeEvents(): Observable<SyncEvent> {
        return eventRelay
    }

    override fun dispatchEvent(event: SyncEvent) {
        postEvent(event, broadcast = false)
    }

    /**
     * handle dispatching events, intents or notifications
     */
    @Suppress("ComplexMethod", "ComplexCondition")
    override fun postEvent(event: SyncEvent, broadcast: Boolean) {
        var intent: Intent? = null

        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "sendSyncEvent $event")

        // Sync status is written only while the sync service runs or the event is persistent;
        // otherwise progress events are only logged and the status stays as it was.
        if (SyncService.isServiceRunning() || event.persistent) {
            if (event is SyncEvent.ProgressProvider) {
                // update sync status
                val status: SyncStatus = event.notification

                if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "sendSyncEvent, change sync status $status")
                event.account?.info()?.setSyncStatus(status)
            }
        } else if (event is SyncEvent.ProgressProvider) {
            if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "sendSyncEvent, don't change sync status, other thread " + Thread.currentThread().name)
        }

        if (event is SyncEvent.ChunkDone) {
            // ChunkDone refreshes the account before relay subscribers and broadcast receivers see
            // the event.
            Evernote.refreshAccount(event.account, true)
        }

        // send event over event bus
        eventRelay.accept(event)

        // if event is supported as a broadcast, send it as normal.
        intent = event.buildIntent()
        // Events whose buildIntent returns null reach relay subscribers only; the account manager
        // gets each intent before it is broadcast.
        if (intent != null) {
            val context: Context = Evernote.getAppContext()
            Global.accountManager().dispatchIntent(intent, event.account)
            // broadcast=true sends an ordered broadcast; dispatchEvent never takes this branch.
            if (broadcast) {
                context.sendOrderedEvernoteBroadcast(intent)
            } else {
                context.sendEvernoteBroadcast(intent)
            }
        }
    }

    override fun observeIdle(): Single<Boolean> {
        // IdleSubscribeConsumer runs on subscription, then events are mapped, filtered on the
        // computation scheduler and switched to inner streams; firstOrError emits the first
        // result, or an error if the stream completes without one.
        return this.observeEvents()
            .doOnSubscribe(IdleSubscribeConsumer(this))
            .map(SyncEventMapper)
            .observeOn(Schedulers.computation())
            .filter(SyncEventFilter)
            .switchMap(SyncEventObservableMapper(this))
            .firstOrError()
    }

    override fun startSync(type: SyncService.SyncOptions, syncContext: String): Boolean {
        return SyncService.startSyncService(type, syncContext)
    }

    override fun isSyncing(): Boolean {
        return SyncService.isSyncInProgress()
    }
}
