/*
 * Loads the data for the tag edit dialog and posts every view change through the fragment's
 * handler. When a linked notebook guid is set, it first reads that notebook's share name,
 * restrictions and business id and posts a list title. It then queries the tags, builds the list
 * and name suggestion adapters, and posts both onto their views.
 */
package com.evernote.ui;

import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NameSuggestAdapter;
import com.obnevio.lightnote.R;

import app.util.AppUtils2;

class LoadTagsRunnable implements Runnable {
  final TagEditDialogFragment tagFragment;

  LoadTagsRunnable(TagEditDialogFragment tagFragment) {
    this.tagFragment = tagFragment;
  }

  @Override
  public void run() {
    boolean isBusiness = false;
    // Without a linked notebook guid, the notebook lookup and the title update are skipped and
    // isBusiness stays false.
    if (tagFragment.linkedNotebookGuid != null) {
      // Get notebook name that is shared with a linked notebook
      Cursor c = null;
      try {
        c = tagFragment.activity.getAccount().getNoteProvider().query(ProviderUris.LinkedNotebooks.linkedNotebooksUri, new String[]{
                "share_name",
                "permissions",
                "business_id"
        }, "guid = ?", new String[]{tagFragment.linkedNotebookGuid}, null);

        if (c != null && c.moveToFirst()) {
          tagFragment.extraTag = c.getString(0);
          tagFragment.tagPolicy = AppUtils2.notebookRestrictionsFromFlags(c.getInt(1));

          int businessId = c.getInt(2);
          BetterFragmentActivity bfa = tagFragment.activity;
          // The notebook counts as business only when its id is positive and is the account's
          // business id, so an id of 0 never does.
          if (bfa != null && bfa.getAccount().info().isUserBusinessId(businessId) && businessId > 0) {
            isBusiness = true;
          }
        }
      } catch (Exception e) {
        TagEditDialogFragment.logger.logError("Failed to get linked notebook name and permissions.", e);
        // A failed lookup ends the whole run, so no tags are loaded and no adapters are set.
        return;
      } finally {
        if (c != null) {
          c.close();
        }
      }

      // A final copy is needed so the posted Runnable can read the value.
      final boolean finalIsBusiness = isBusiness;
      tagFragment.handler.post(new Runnable() {
        @Override
        public void run() {
          // This can be called potentially when the user leaves the activity
          // but the background thread is taking a long time to complete.
          if (tagFragment.isAttachedToActivity()) {
            if (tagFragment.toggleListView != null) {
              if (finalIsBusiness) {
                setNameText(tagFragment.activity.getString(R.string.select_business_tags));
              } else {
                setNameText(tagFragment.activity.getString(R.string.select_tags_in_notebook,
                        tagFragment.extraTag));
              }
            }
          }
        }

        private void setNameText(String title) {
          try {
            // The title is underlined along its full length. If building the span throws, the
            // plain text is shown instead.
            SpannableString fancyTitle = new SpannableString(title);
            fancyTitle.setSpan(new UnderlineSpan(), 0, fancyTitle.length(), 0);
            tagFragment.toggleListView.setText(fancyTitle);
          } catch (Exception e) {
            tagFragment.toggleListView.setText(title);
          }
        }
      });
    }
    try {
      // isBusiness selects which tags are queried. A failure here also ends the run before any
      // adapter exists.
      tagFragment.existingTags = tagFragment.queryTags(isBusiness);
    } catch (Exception e) {
      TagEditDialogFragment.logger.logError("Query of all tags failed.", e);
      return;
    }

    // Both adapters are built here but attached only in the posted Runnable, after the fragment is
    // checked again for being attached.
    tagFragment.listAdapter = new TagListAdapter(tagFragment.activity, tagFragment.existingTags,
            tagFragment.listType);
    final NameSuggestAdapter nameAdapter = new NameSuggestAdapter(tagFragment.activity,
            tagFragment.activity.getAccount(), tagFragment.linkedNotebookGuid, isBusiness);

    tagFragment.handler.post(new Runnable() {
      @Override
      public void run() {
        // This can be called potentially when the user leaves the activity
        // but the background thread is taking a long time to complete.
        if (tagFragment.isAttachedToActivity()) {
          tagFragment.tagBubbleField.setAdapter(nameAdapter);
          tagFragment.suggestionList.setAdapter(tagFragment.listAdapter);
        }
      }
    });

  }
}
