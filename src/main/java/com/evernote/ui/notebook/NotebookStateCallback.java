/*
 * Rebuilds the notebook fragment's selection state from the cursors held by its pager pages once a
 * background step finishes. runInBackground only touches the first page's cursor. onComplete,
 * which runs afterwards, resets two counters and walks every page's rows, sorting each guid into
 * paired bundles on the fragment. It then marks the initial sync done and refreshes the visible
 * page and the selection views if the fragment is still attached. The fragment's offlineMode
 * decides whether rows feed the offline bundles or the reminder bundles.
 */
package com.evernote.ui.notebook;

import com.evernote.asynctask.BackgroundTaskCallback;

import types.NotificationLevel;
import types.ShareLevel;

class NotebookStateCallback implements BackgroundTaskCallback {

    final NotebookFragment fragment;

    NotebookStateCallback(NotebookFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public Object runInBackground() throws Exception {

        NotebookFragment f = fragment;

        if (f.viewPager != null && f.pagerAdapter != null) {

            int count = f.pagerAdapter.getCount();

            if (count > 0) {

                NotebookListPageFragment page = f.pagerAdapter.getPageFragment(0);
                if (page != null) {

                    NotebookQueries.NotebookCursorResult result = page.queryResult;
                    if (result != null && result.cursor != null) {

                        // Touch the first page's cursor while still in the background
                        result.cursor.getCount();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onComplete(Exception exception, Object resultObject) {

        // An exception from the background step is only logged; the rebuild below still runs from
        // whatever cursors the pages hold.
        if (exception != null) {
            NotebookFragment.LOG.logError("", exception);
        }

        NotebookFragment f = fragment;

        if (f.pagerAdapter != null && f.viewPager != null) {

            int count = f.pagerAdapter.getCount();

            // The counters are zeroed before the walk so a repeat call recounts instead of adding
            // to old totals. The bundles are not cleared; each row overwrites the entry for its
            // own guid.
            f.offlineCount = 0;
            f.subscriptionCount = 0;

            for (int i = 0; i < count; i++) {

                NotebookListPageFragment fragment = f.pagerAdapter.getPageFragment(i);
                if (fragment != null) {

                    NotebookQueries.NotebookCursorResult result = fragment.queryResult;
                    // moveToPosition(0) returns false on an empty cursor, so pages with no rows
                    // are skipped.
                    if (result != null && result.cursor != null && result.cursor.moveToPosition(0)) {

                        boolean seekToPosition = true;

                        // Skip the first three rows when the result is merged
                        if (result.isMerged) {

                            // From row 0, three moveToNext calls land on row 3. With a four-row
                            // cursor, rows 0-2 are skipped and reading starts at row 3. A cursor
                            // of three rows or fewer stops the loop early, and the whole page is
                            // skipped.
                            for (int j = 0; j < 3; j++) {

                                if (!result.cursor.moveToNext()) {

                                    seekToPosition = false;
                                    break;
                                }
                            }
                        }

                        if (seekToPosition) {

                            do {

                                // Column 0 is read as the row type, 11 as the offline flag, 5 as
                                // the share level, 2 as the guid and 16 as the notification level.
                                // Share or notification values that don't map fall back to NONE.
                                int type = result.cursor.getInt(0);
                                boolean offline = result.cursor.getInt(11) > 0;
                                ShareLevel shareLevel = ShareLevel.Companion.fromValue(result.cursor.getInt(5));
                                if (shareLevel == null) {
                                    shareLevel = ShareLevel.NONE;
                                }
                                String guid = result.cursor.getString(2);
                                NotificationLevel level = NotificationLevel.Companion.fromValue(result.cursor.getInt(16));
                                if (level == null) {
                                    level = NotificationLevel.NONE;
                                }

                                if (f.offlineMode == 1) {

                                    // Each guid is put into one bundle of a pair and removed from
                                    // the other, so it never sits in both. Only offline rows of
                                    // type 1 add to offlineCount.
                                    if (type == 1) {

                                        if (offline) {

                                            f.offlineNotebookUnselected.putBoolean(guid, true);
                                            f.offlineStackUnselected.remove(guid);
                                            f.offlineCount++;

                                        } else {

                                            f.offlineStackUnselected.putBoolean(guid, true);
                                            f.offlineNotebookUnselected.remove(guid);
                                        }

                                    } else {

                                        // REVOKED rows are left out of every bundle. ALL goes to
                                        // offlineNotebookSelected and adds to offlineCount, any
                                        // other level goes to offlineStackSelected, and the level
                                        // value is stored in pendingSortChanges either way.
                                        if (shareLevel != ShareLevel.REVOKED) {

                                            if (shareLevel == ShareLevel.ALL) {

                                                f.offlineNotebookSelected.putBoolean(guid, true);
                                                f.offlineStackSelected.remove(guid);
                                                f.offlineCount++;

                                            } else {

                                                f.offlineStackSelected.putBoolean(guid, true);
                                                f.offlineNotebookSelected.remove(guid);
                                            }

                                            f.pendingSortChanges.putInt(guid, shareLevel.getValue());
                                        }
                                    }

                                } else {

                                    // In the other mode only rows whose type is not 1 count. A
                                    // NONE notification level goes to reminderRemovals; any other
                                    // level goes to reminderSelections and raises
                                    // subscriptionCount.
                                    if (type != 1) {

                                        if (level == NotificationLevel.NONE) {

                                            f.reminderRemovals.putInt(guid, level.getValue());
                                            f.reminderSelections.remove(guid);

                                        } else {

                                            f.reminderSelections.putInt(guid, level.getValue());
                                            f.reminderRemovals.remove(guid);
                                            f.subscriptionCount++;
                                        }
                                    }
                                }

                            } while (result.cursor.moveToNext());
                        }
                    }
                }
            }

            // Set even when the fragment is detached, so the rebuilt state counts as loaded.
            f.initialSyncDone = true;

            if (f.isAttachedToActivity()) {

                // The finally dismisses the progress dialog even if refreshing the page or the
                // selection views throws; in that case the action mode title update below is
                // skipped.
                try {

                    f.refreshCurrentPageState();
                    f.updateSelectionViews();

                } finally {
                    f.progressDialog.dismiss();
                }

                NotebookFragment nf = f;
                nf.mActivity.setActionModeTitle(nf.getActionModeTitle());
            }
        }
    }

    @Override
    public void onCancelled() {
    }
}
