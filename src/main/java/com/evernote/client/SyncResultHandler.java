/*
 * Receives a RemoteNotebook from a sync stream and passes its data to the service's
 * processSyncResult, together with the context, account and session captured when the handler was
 * built.
 */
package com.evernote.client;

import android.content.Context;

import app.remote.notebook.RemoteNotebook;
import io.reactivex.functions.Consumer;

class SyncResultHandler implements Consumer {
   final Context context;
   final Account account;
   final SyncService service;
   final EvernoteSession session;

   SyncResultHandler(SyncService service, Context context, Account account, EvernoteSession session) {
      this.service = service;
      this.context = context;
      this.account = account;
      this.session = session;
   }

   @Override
   public void accept(Object o) throws Exception {
      RemoteNotebook result = (RemoteNotebook) o;
      service.processSyncResult(context, account, session, result.getData(), true);
   }
}
