/*
 * Commits a SharedPreferences editor when run, but only if the account is still active; otherwise
 * it logs a warning and drops the edits. The check and the commit share the account's lock, so
 * they act as one step.
 */
package com.evernote.client;

import android.content.SharedPreferences;

/**
 * Commits the editor only while the account is still active.
 */
class AccountPrefsCommitter implements Runnable {
  final Account account;
  final SharedPreferences.Editor editor;

  AccountPrefsCommitter(AccountInfo.InfoEditor infoEditor, Account account, SharedPreferences.Editor editor) {
    this.account = account;
    this.editor = editor;
  }

  @Override
  public void run() {
    synchronized (account.getLock()) {
      if (account.isActive()) {
        editor.commit();
      } else {
        AccountInfo.LOG.logWarn("EDITING THE ACCOUNT INFO OF AN INVALID ACCOUNT. CHANGES WILL BE IGNORED.", null);
      }
    }
  }
}
