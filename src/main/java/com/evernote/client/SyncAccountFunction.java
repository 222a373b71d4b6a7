/*
 * RxJava function that maps each account to a one-item Observable running on
 * SyncService.syncScheduler. The Observable syncs the account through SyncAccountCallable and
 * turns a failure into an item through SyncErrorHandler. Its doOnNext consumer, placed after
 * onErrorReturn, sees that item as well as a normal result. Service, options and intent stay in
 * package fields so those helper classes can read them.
 */
package com.evernote.client;

import android.content.Intent;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SyncAccountFunction implements Function<Account, ObservableSource<?>> {

    final SyncService service;
    final SyncService.SyncOptions options;
    final Intent intent;

    SyncAccountFunction(SyncService service, SyncService.SyncOptions options, Intent intent) {
        this.service = service;
        this.options = options;
        this.intent = intent;
    }

    @Override
    public ObservableSource<?> apply(Account account) throws Exception {
        // sync the account, log errors, then report completion, on the service's scheduler
        return Observable.fromCallable(new SyncAccountCallable(this, account))
                .onErrorReturn(new SyncErrorHandler(this, account))
                .doOnNext(new SyncSuccessConsumer(this))
                .subscribeOn(SyncService.syncScheduler);
    }
}
