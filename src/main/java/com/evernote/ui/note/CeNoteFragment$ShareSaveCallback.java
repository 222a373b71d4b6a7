package com.evernote.ui.note;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import saving.SaveResult;

/**
 * Save callback for sharing. An unchanged note goes straight on to the share action, while an
 * empty note is refused with a toast.
 */
class CeNoteFragment$ShareSaveCallback extends CeNoteFragment.SaveAndSyncCallback {
  final Runnable onComplete;

  final CeNoteFragment noteFragment;

  CeNoteFragment$ShareSaveCallback(CeNoteFragment this$0, Runnable onComplete) {
    this$0.super();
    this.noteFragment = this$0;
    this.onComplete = onComplete;
  }

  @Override
  public void onSaveAborted(SaveResult result) {
    CeNoteFragment.LOG.debug("onNoteShareClicked::onSaveAborted");
    if (result != null) {
      if (result.status == SaveResult.Status.ERROR_EMPTY_NOTE) {
        clearPendingSave();
        ToastUtils.e(R.string.note_is_empty_share);
      } else if (result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
        onComplete.run();
      }
    } else {
      super.onSaveAborted(result);
    }
  }

  @Override
  public void onBgSyncAborted() {
    CeNoteFragment.LOG.debug("onNoteShareClicked::onBgSyncAborted");
    // If a sync is still running, the callback waits for it and retries instead of reporting that
    // the note is not synced.
    if (noteFragment.isSyncInProgress()) {
      retryAfterSync();
    } else {
      super.onBgSyncAborted();
      ToastUtils.e(R.string.note_not_synced_try_again);
    }
  }
}
