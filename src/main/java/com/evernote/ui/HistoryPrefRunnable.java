/*
 * Decides whether the search history preference stays enabled. It stays enabled when either the
 * search history table or the saved search definitions table has at least one row, and otherwise
 * is disabled through the fragment's handler.
 */
package com.evernote.ui;

import android.database.Cursor;

import com.evernote.publicinterface.ProviderUris;

class HistoryPrefRunnable implements Runnable {
  final SearchAndStoragePreferenceFragment prefFragment;

  HistoryPrefRunnable(SearchAndStoragePreferenceFragment prefFragment) {
    this.prefFragment = prefFragment;
  }

  @Override
  public void run() {
    boolean setHistoryPrefEnabled = false;
    Cursor cursor = null;
    try {
      cursor = prefFragment.account().getNoteProvider().query(ProviderUris.SearchHistory.contentUri, new String[]{
              "_id"
      }, null, null, null);

      // A null cursor, an empty result and a failed query all count as no rows.
      if (cursor != null && cursor.getCount() > 0) {
        setHistoryPrefEnabled = true;
      }
    } catch (Exception e) {
      SearchAndStoragePreferenceFragment.logger.logError("initHistoryPref::error" + e.toString(), null);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // Saved searches are queried only when no history row was found.
    if (!setHistoryPrefEnabled) {
      try {
        cursor = prefFragment.account().getNoteProvider().query(ProviderUris.SearchDefinitions.contentUri, new String[]{
                "_id"
        }, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
          setHistoryPrefEnabled = true;
        }
      } catch (Exception e) {
        SearchAndStoragePreferenceFragment.logger.logError("initHistoryPref::error", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    if (!setHistoryPrefEnabled) {
      // The disable step is posted to the handler and is skipped if the fragment was destroyed in
      // the meantime.
      prefFragment.handler.post(new Runnable() {
        @Override
        public void run() {
          if (!prefFragment.destroyed) {
            EvernotePreferenceActivity.disablePreference(prefFragment.historyPreference);
          }
        }
      });
    }
  }
}
