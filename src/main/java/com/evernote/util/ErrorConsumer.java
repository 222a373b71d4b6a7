/*
 * An RxJava error consumer that forwards any error to the AppUpdateUtils listener's onError, if a
 * listener is set.
 */
package com.evernote.util;
import io.reactivex.functions.Consumer;

class ErrorConsumer implements Consumer<Throwable> {
  final AppUpdateUtils updateUtils;

  ErrorConsumer(AppUpdateUtils updateUtils) {
    this.updateUtils = updateUtils;
  }

  @Override
  public void accept(Throwable throwable) throws Exception {
    // The throwable itself is not passed on, and nothing happens when no listener is set.
    if (this.updateUtils.listener != null) {
      this.updateUtils.listener.onError();
    }

  }
}
