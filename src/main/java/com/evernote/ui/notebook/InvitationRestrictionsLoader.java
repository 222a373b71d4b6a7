package com.evernote.ui.notebook;

class InvitationRestrictionsLoader implements Runnable {
  final NotebookShareActivity shareActivity;

  InvitationRestrictionsLoader(NotebookShareActivity shareActivity) {
    this.shareActivity = shareActivity;
  }

  /**
   * Runs off the UI thread. finally always posts dismissDialogs, which removes every dialog of the
   * activity; the error dialog is posted after it.
   */
  @Override
  public void run() {
    boolean failed = false;
    try {
      this.shareActivity.invitationRestrictions = shareActivity.getSharingHelper().getNotebookShare()
          .getInvitationRestrictions();
    } catch (Exception e) {
      failed = true;
    } finally {
      shareActivity.dismissDialogs();
    }
    if (failed) {
      shareActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          shareActivity.betterShowDialog(1276);
        }
      });
    }
  }
}
