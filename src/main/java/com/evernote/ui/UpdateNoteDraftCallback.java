/*
 * Applies intent extras to an existing note being updated. Most fields are written only when the
 * matching extra is present, so fields without one are not overwritten here. The notebook,
 * reminder and content class are set on every call. The notebook comes from the fragment's
 * notebookGuid, which updateNoteFromIntent copies from the draft before saving.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.composer.draft.DraftMeta;

import content.ContentClasses;

class UpdateNoteDraftCallback extends QuickSaveFragment.BaseDraftCallback {
    final QuickSaveFragment outer;
    final Intent callbackIntent;

    UpdateNoteDraftCallback(QuickSaveFragment outer, Intent requestIntent, Intent intent) {
        outer.super(requestIntent);
        this.outer = outer;
        callbackIntent = intent;
    }

    @Override
    public void getMetaInfo(DraftMeta mDraft) {
        mDraft.setNotebook(outer.notebookGuid, outer.isLinkedNote());

        if (callbackIntent.hasExtra("SOURCE_APP")) {
            mDraft.setSourceApplication(callbackIntent.getStringExtra("SOURCE_APP"));
        }

        if (callbackIntent.hasExtra("SOURCE_URL")) {
            // The extra only decides whether to write. The value written is the fragment's
            // sourceUrl field, not the extra's value.
            mDraft.setSourceUrl(outer.sourceUrl);
        }

        if (callbackIntent.hasExtra(Intent.EXTRA_TITLE)) {
            mDraft.setTitle(callbackIntent.getStringExtra(Intent.EXTRA_TITLE));
        }

        mDraft.setReminder(outer.getReminder());
        mDraft.setContentClass(ContentClasses.fromIntent(callbackIntent));
        // Only LATITUDE is checked. A missing LONGITUDE reads as 0.0, so latitude 40 alone gives
        // position (40, 0.0). The address is set to Address.EMPTY.
        if (callbackIntent.hasExtra("LATITUDE")) {

            mDraft.setPosition(new Position(
                    callbackIntent.getDoubleExtra(
                            "LATITUDE",
                            0.0d),
                    callbackIntent.getDoubleExtra(
                            "LONGITUDE",
                            0.0d))).setAddress(Address.EMPTY);
        }

        // Handling for saving note app data to the note
        if (callbackIntent.hasExtra("NOTEAPPDATA_KEY") &&
                callbackIntent.hasExtra("NOTEAPPDATA_VALUE")) {
            String value = callbackIntent.getStringExtra("NOTEAPPDATA_VALUE");
            String key = callbackIntent.getStringExtra("NOTEAPPDATA_KEY");

            // Both the key and the value must be non-empty. A key already stored on the note takes
            // precedence over the intent's key, so only the value changes.
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                if (!mDraft.getAppDataInfo().isEmpty()) {
                    key = mDraft.getAppDataInfo().getKey();
                }
                mDraft.putApplicationData(key, value);
                QuickSaveFragment.LOG.logDebug("note app data is set=", null);
            }
        }
    }
}
