/*
 * Sets up a how-to screen whose four step descriptions are replaced with manufacturer-specific
 * strings when the device's manufacturer matches the one checked below. The close button only
 * finishes the activity, while the home button opens the launcher home screen, sets result 1 and
 * finishes. Both buttons log a debug line and then track an analytics event after finishing.
 */
package com.evernote.ui.widgetfle;

import app.log.AppLogger;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.ENActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ActivityHelper;
import com.obnevio.lightnote.R;

public class WidgetFleShowMeHowActivity extends ENActivity {

    protected static final AppLogger logger = new AppLogger("WidgetFleShowMeHowActivity", null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked only on first creation, not when the activity is recreated from saved state,
        // such as after a rotation.
        if (savedInstanceState == null) {
            AnalyticsTracker.trackPageView("/widget_fle/showmehow");
        }
        ActivityHelper.setup(this);
        setContentView(R.layout.activity_widget_show_me_how);
        // Reading the field makes sure NetworkUtils is initialized
        Runnable runnable = NetworkUtils.runnable;
        String manufacturer = Build.MANUFACTURER;
        // Build.MANUFACTURER is trimmed and lowercased before the comparison, so padding or
        // capital letters still match; a null value counts as no match.
        boolean isSamsung = manufacturer != null && manufacturer.trim().toLowerCase().compareTo("samsung") == 0;
        if (isSamsung) {
            ((TextView) findViewById(R.id.description_text1)).setText(getString(R.string.widget_fle_howto_step1_samsung));
            ((TextView) findViewById(R.id.description_text2)).setText(getString(R.string.widget_fle_howto_step2_samsung));
            ((TextView) findViewById(R.id.description_text3)).setText(getString(R.string.widget_fle_howto_step3_samsung));
            ((TextView) findViewById(R.id.description_text4)).setText(getString(R.string.widget_fle_howto_step4_samsung));
        }
        View closeButton = findViewById(R.id.widget_showmehow_close_button);
        View homeButton = findViewById(R.id.go_to_home_screen_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logDebug("User clicked on the x button to exit the ShowMeHow activity", null);
                finish();
                AnalyticsTracker.trackEvent("widget", "FLE", "widget_fle_show_me_how_close_button");
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logDebug("User clicked on 'Go to Home Screen'", null);
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                // An ACTION_MAIN intent with CATEGORY_HOME resolves to the launcher, so the user
                // lands on the home screen.
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
                // Result 1 lets a caller that started this activity for a result tell the home
                // path apart from the close button, which sets no result.
                setResult(1);
                finish();
                AnalyticsTracker.trackEvent("widget", "FLE", "widget_fle_go_to_home_screen_button");
            }
        });
    }
}
