/*
 * Shows a text toast with the stored message and duration unless the web activity is marked
 * destroyed when this runs.
 */
package com.evernote.ui;

import com.evernote.util.ToastUtils;

class WebToastRunnable implements Runnable {
  final WebActivity webActivity;
  final String message;
  final int duration;

  WebToastRunnable(WebActivity webActivity, String message, int duration) {
    this.webActivity = webActivity;
    this.message = message;
    this.duration = duration;
  }

  public void run() {
    if (webActivity.destroyed)
      return;
    ToastUtils.showToastText(message, duration);
  }
}
