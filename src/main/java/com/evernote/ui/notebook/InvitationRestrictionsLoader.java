package com.evernote.ui.notebook;

class InvitationRestrictionsLoader implements Runnable {
  final NotebookShareActivity shareActivity;

  InvitationRestrictionsLoader(NotebookShareActivity shareActivity) {
    this.shareActivity = shareActivity;
  }

  /**
   * Runs off the UI thread. finally always posts dismissDialogs, which removes every dialog of the
   * activity.
   */
  @Override
  public void run() {
    try {
      this.shareActivity.invitationRestrictions = shareActivity.getSharingHelper().getNotebookShare()
          .getInvitationRestrictions();
    } catch (Exception e) {
      shareActivity.betterShowDialog(1276);
    } finally {
      shareActivity.dismissDialogs();
    }
  }
}
