/*
 * Shows a dialog-style screen about the web clipper that closes on the OK button, a tap on the
 * root view or the menu key. Its static helpers build and open the clipper learn-more page on the
 * account's service URL, returning null or doing nothing when the account is inactive.
 */
package com.evernote.clipper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

public class ClipperEducationDialogActivity extends LockableActivity {
    protected static final AppLogger log = AppLogger.forClass(ClipperEducationDialogActivity.class);

    public static Intent getLearnMoreIntent(@NonNull final Account acc) {
        log.debug("getLaunchWebBrowserIntent - using getClipperWebPageIntent", null);
        Intent intent = null;
        if (acc.isActive()) {
            final String uri = acc.getInfo().getServiceUrl() + "/webclipper/android/?hide=true";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } else {
            log.warn("Clipper upsell, Learn more action - accountInfo is null!", null);
        }
        return intent;
    }

    /**
     * Starts the browser only when an intent was built; after the start call returns, it sets the
     * static flagEnabled and adds the CLIPPER_EDUCATION pin-lock grace period. If no activity can
     * handle the intent, ActivityNotFoundException is raised and only logged.
     */
    public static void openLearnMore(final Context context, @NonNull final Account acc)
    {
        try {
            final Intent intent = getLearnMoreIntent(acc);
            if (intent != null) {
                context.startActivity(intent);
                Evernote.flagEnabled = true;
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CLIPPER_EDUCATION);
            }
        } catch (ActivityNotFoundException e) {
            log.error("Failed to launch default browser", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate, so the layout and listeners below are still set up.
        if (Global.visibility().isAppVisible()) {
            // It's an edge case but if the user backs out quick enough maybe Evernote is still in the process of coming back?
            log.debug("Evernote is still visible, maybe the user backed out really quickly, let's finish this dialog", null);
            finish();
        }
        this.setContentView(R.layout.clipper_education_dialog);

        final View viewButton = this.findViewById(R.id.ok_button);
        // The null checks let the layout omit these views.
        if (viewButton != null) {
            viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        final View viewRoot= this.findViewById(R.id.root);
        if (viewRoot != null) {
            viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        this.findViewById(R.id.date_picker_dialog).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*
                     * The purpose of this is to prevent a tap from going
                     * anywhere else from where the user thinks they are touching.
                     */
                }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A released menu key closes the screen and consumes the event; other keys go to the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
