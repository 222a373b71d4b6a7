package com.evernote.ui.notebook;

import android.view.View;

/** The search icon of notebook sharing: shows the contacts list to pick an address from. */
class SearchClickListener implements View.OnClickListener {
  final NotebookShareActivity activity;

  SearchClickListener(NotebookShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (activity.emailPicker != null) {
      activity.emailPicker.setListVisibility(View.VISIBLE);
      activity.showContactsContainer();
    }
  }
}
