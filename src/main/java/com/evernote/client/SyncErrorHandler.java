/*
 * Turns a sync error into the account itself: it logs the throwable and returns the account, so
 * the stream continues as if that account's sync had finished.
 */
package com.evernote.client;
import io.reactivex.functions.Function;

class SyncErrorHandler implements Function {
   final Account account;

   SyncErrorHandler(SyncAccountFunction function, Account account) {
      super();
      this.account = account;
   }

   @Override
   public Object apply(Object o) throws Exception {
      Throwable e = (Throwable) o;
      SyncService.LOGGER.logError("Sync error", e);
      return this.account;
   }
}
