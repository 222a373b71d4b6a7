/*
 * Fills in the metadata of a note being created from a shared intent: notebook, source app,
 * author, source URL, title, reminder, content class, position and app data. Most values come from
 * the intent extras or from state the owning QuickSaveFragment sets before it calls saveNow, such
 * as notebookGuid, sourceUrl, title and the reminder. The position comes from the LATITUDE and
 * LONGITUDE extras when both are present. Otherwise it comes from a recent last-known device fix,
 * when location permission is granted and location is enabled. After reading the fragment's title
 * it clears it.
 */
package com.evernote.ui;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.util.SystemServiceUtil;

import content.ContentClasses;
import location.LocationConfig;

class NewNoteDraftCallback extends QuickSaveFragment.BaseDraftCallback {
    final QuickSaveFragment outer;
    final Intent callbackIntent;

    NewNoteDraftCallback(QuickSaveFragment outer, Intent requestIntent, Intent intent) {
        // The base class is an inner class of QuickSaveFragment, so it must be bound to a fragment
        // instance with outer.super(...). The fragment is also kept as a field so its
        // package-visible state can be read in getMetaInfo.
        outer.super(requestIntent);
        this.outer = outer;
        callbackIntent = intent;
    }

    @Override
    public void getMetaInfo(DraftMeta mDraft) {
        // notebookGuid is read here, at save time. Any replacement the fragment made after
        // building the draft is therefore the one stored.
        mDraft.setNotebook(outer.notebookGuid, outer.isLinkedNote());

        if (callbackIntent.hasExtra("SOURCE_APP")) {
            mDraft.setSourceApplication(callbackIntent.getStringExtra("SOURCE_APP"));
        }

        if (callbackIntent.hasExtra("AUTHOR")) {
            mDraft.setAuthor(callbackIntent.getStringExtra("AUTHOR"));
        }

        if (outer.sourceUrl != null) {
            mDraft.setSourceUrl(outer.sourceUrl);
        }

        mDraft.setTitle(outer.title);
        mDraft.setReminder(outer.getReminder());
        mDraft.setContentClass(ContentClasses.fromIntent(callbackIntent));
        // Used only when both coordinates are present. The address is set to Address.EMPTY, not
        // looked up.
        if (callbackIntent.hasExtra("LATITUDE")
                && callbackIntent.hasExtra("LONGITUDE")) {

            mDraft.setPosition(new Position(
                    callbackIntent.getDoubleExtra(
                            "LATITUDE",
                            0.0d),
                    callbackIntent.getDoubleExtra(
                            "LONGITUDE",
                            0.0d))).setAddress(Address.EMPTY);
        } else {
            // Without location permission, or with location turned off, no fix is read. In that
            // case only a location the fragment already holds can be used below.
            if (PermissionManager.getInstance().hasPermission(Permission.LOCATION)
                    && outer.isLocationEnabled()) {
                outer.locationManager = SystemServiceUtil.getLocationManager(outer.appContext);
                long currentTimeMillis = System.currentTimeMillis();
                Location gpsLocation = outer.locationManager.getLastKnownLocation("gps");
                Location networkLocation = outer.locationManager.getLastKnownLocation("network");
                // Use a recent fix, preferring the network one when it is more accurate
                if (gpsLocation != null
                        && currentTimeMillis - gpsLocation.getTime() < LocationConfig.MAX_LOCATION_AGE) {
                    outer.currentLocation = gpsLocation;
                }
                // For example, take a GPS fix with accuracy 20 and a network fix with accuracy 15,
                // both younger than MAX_LOCATION_AGE. Here the network fix replaces the GPS one.
                // With network accuracy 30 the GPS fix is kept. A stale or missing GPS fix leaves
                // the network fix as the only candidate.
                if (networkLocation != null
                        && currentTimeMillis - networkLocation.getTime() < LocationConfig.MAX_LOCATION_AGE
                        && (outer.currentLocation == null
                        || networkLocation.getAccuracy() < outer.currentLocation.getAccuracy())) {
                    outer.currentLocation = networkLocation;
                }
            }
            // currentLocation is only ever overwritten above, never cleared. A value set earlier
            // on the fragment is still used when neither fix qualifies.
            if (outer.currentLocation != null) {
                mDraft.setPosition(
                        Position.fromLocation(outer.currentLocation))
                        .setAddress(Address.EMPTY);
            }
        }

        String value = callbackIntent.getStringExtra("NOTEAPPDATA_VALUE");
        String key = callbackIntent.getStringExtra("NOTEAPPDATA_KEY");

        // Both the key and the value must be non-empty. If the draft already holds app data, its
        // existing key is reused and only the value comes from the intent. For example, a draft
        // holding key K with extras key N and value V stores (K, V).
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            if (!mDraft.getAppDataInfo().isEmpty()) {
                key = mDraft.getAppDataInfo().getKey();
            }
            mDraft.putApplicationData(key, value);
            QuickSaveFragment.LOG.logDebug("note app data is set=", null);
        }

        // Reset the title
        outer.title = null;
    }
}
