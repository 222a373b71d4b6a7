/*
 * Starts the process returned by Global.evernoteProcess() when run; the constructor's fragment
 * argument is not kept.
 */
package com.evernote.ui;

import com.evernote.util.Global;

class EvernoteProcessRunnable implements Runnable {
  EvernoteProcessRunnable(NewNoteFragment fragment) {
  }

  public void run() {
    Global.evernoteProcess().start();
  }
}
