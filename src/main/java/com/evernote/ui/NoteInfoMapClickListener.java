/*
 * Opens the note's stored location in a maps app when clicked. It first tries a geo URI with a pin
 * label. When no installed app handles that, it opens a web maps address instead, using the China
 * host for China accounts, and logs rather than throws if that launch fails. Without a location it
 * only logs.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.util.Global;
import location.CountryUtils;

class NoteInfoMapClickListener implements View.OnClickListener {

    final NoteInfoFragment noteInfoFragment;

    NoteInfoMapClickListener(NoteInfoFragment noteInfoFragment2) {
        this.noteInfoFragment = noteInfoFragment2;
    }

    public void onClick(View v) {
        if (!this.noteInfoFragment.hasLocation) {
            NoteInfoFragment.LOG.logDebug("Location not set", null);
            return;
        }
        double latitude = this.noteInfoFragment.position.getLatitude();
        double longitude = this.noteInfoFragment.position.getLongitude();
        String label = this.noteInfoFragment.sourceGuid;
        int regionCode = CountryUtils.regionCode;
        // For latitude 40.5, longitude -73.9 and label abc this builds geo:0,0?q=40.5,-73.9(abc).
        // The label is the fragment's sourceGuid.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + label + ")"));
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no app handles the intent.
        if (intent.resolveActivity(this.noteInfoFragment.mActivity.getPackageManager()) != null) {
            this.noteInfoFragment.startActivity(intent);
            return;
        }
        // The fallback is wrapped so that a failure to open the web address is only logged.
        try {
            NoteInfoFragment.LOG.logDebug("setClickListeners - no activity found to launch Google Maps intent; falling back to using Google Maps API URL", null);
            String stringUrl = "https://maps.google.com/maps?q=loc:" + this.noteInfoFragment.position.getLatitude() + "," + this.noteInfoFragment.position.getLongitude();
            if (this.noteInfoFragment.mActivity.getAccount().getAccountInfo().isChinaAccount()) {
                stringUrl = "http://maps.google.cn/maps?q=loc:" + this.noteInfoFragment.position.getLatitude() + "," + this.noteInfoFragment.position.getLongitude();
            }
            // The full address is logged only in internal builds.
            if (Global.features().isInternalBuild()) {
                NoteInfoFragment.LOG.logDebug("setClickListeners - opening url = " + stringUrl + " (INTERNAL BUILD ONLY MESSAGE)", null);
            }
            this.noteInfoFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(stringUrl)));
        } catch (Exception exception) {
            NoteInfoFragment.LOG.logError("setClickListeners - exception thrown trying to open maps url: ", exception);
        }
    }
}
