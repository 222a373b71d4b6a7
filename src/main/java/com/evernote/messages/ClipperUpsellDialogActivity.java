/*
 * Shows a dialog over the activity and finishes the activity on any answer: open, cancel, or
 * cancelling the dialog. Open starts a view intent for the clipper page address held in a string
 * resource.
 */
package com.evernote.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.client.tracker.AnalyticsTracker;
import com.obnevio.lightnote.R;

/** Offers the web clipper: the user can open its page or close the offer. */
public class ClipperUpsellDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means a fresh start, so recreating the activity after a configuration
        // change does not count the view twice.
        if (savedInstanceState == null) {
            AnalyticsTracker.trackEvent("upsell", "saw_upsell", "web_clipper");
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.clipper_upsell_title)
                .setMessage(R.string.clipper_upsell_message)
                .setPositiveButton(R.string.clipper_upsell_open, (dialog, which) -> {
                    AnalyticsTracker.trackEvent("upsell", "accepted_upsell", "web_clipper");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.clipper_url))));
                    // Finishing after starting the viewer leaves no bare activity behind when the
                    // user comes back.
                    finish();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
