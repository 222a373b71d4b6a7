/*
 * Search screen opened from a home-screen widget. onCreate switches account from the intent and
 * marks popups as triggered from a widget, both before super.onCreate. It then logs a widget
 * search event tagged with WIDGET_TYPE, or "other" if that is missing. Back pops the fragment back
 * stack first. Only when nothing was popped does it restore the previous account if needed, open
 * the main activity with FRAGMENT_ID 2100 and finish this one.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.PopupProducer;
import com.evernote.util.AccountIntentUtil;
import com.evernote.util.Global;
import com.evernote.util.WidgetTracker;
import com.obnevio.lightnote.ui.MemoMainActivity;

import app.log.AppLogger;

public class WidgetSearchActivity extends SearchActivity {

    protected static final AppLogger LOG = AppLogger.forClass(WidgetSearchActivity.class);

    @Override
    public void onBackPressed() {
        boolean stackHadEntries;
        try {
            stackHadEntries = getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
            // An IllegalStateException while popping is treated as an empty stack, so back still
            // leaves the screen.
            LOG.logError("error popping fragment back stack, ignoring", e);
            stackHadEntries = false;
        }
        if (!stackHadEntries) {
            if (Global.accountManager().shouldRestoreAccount(getIntent(), getAccount())) {
                Global.accountManager().restoreAccount();
            }

            Intent i;
            i = new Intent(this, MemoMainActivity.class).putExtra("FRAGMENT_ID", 2100);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // Runs before super.onCreate, so the account switch precedes the parent's setup.
        AccountIntentUtil.switchAccount(intent, this);

        // Also set before super.onCreate, so the parent's setup sees the widget trigger.
        mShowDialogCallOrigin = PopupProducer.Trigger.FROM_WIDGET;

        super.onCreate(savedInstanceState);

        String widgetType = (intent != null) ? intent.getStringExtra("WIDGET_TYPE") : null;
        if (widgetType == null) {
            widgetType = "other";
        }

        int noValue = WidgetTracker.NO_VALUE;
        AnalyticsTracker.trackEvent("widget", "search", widgetType, 0L);
    }
}
