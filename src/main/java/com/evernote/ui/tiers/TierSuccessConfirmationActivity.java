/*
 * Shows a welcome screen once a tier has been selected. The tier, internal SKU, offer code and
 * account arrive as intent extras built by createIntent, and onCreate reads them from saved state
 * instead when there is one. refreshTier fills the text, colors and image for the tier and
 * orientation; when the account's current level differs from the confirmed one it starts a
 * background refresh, otherwise it may track the confirmation at once. Rotation reruns refreshTier
 * without tracking, and back finishes with result 34216.
 */
package com.evernote.ui.tiers;

import app.log.AppLogger;
import app.note.ServiceLevel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.font.FontFamily;
import com.evernote.android.permission.PermissionManager;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

public class TierSuccessConfirmationActivity extends FragmentActivity {

    /**
     * True in any build that is not public; only gates the extra mismatch log.
     */
    private static final boolean verboseLogging = !Global.features().isPublicBuild();

    protected static final AppLogger logger = new AppLogger("TierSuccessConfirmationActivity", null);

    /**
     * Image sizes are converted from dp to pixels once, when the class loads: 220 by 220 dp in
     * portrait, 350 by 130 dp in landscape.
     */
    private static final int imageWidth = NetworkUtils.dpToPx(220.0f);

    private static final int imageHeight = NetworkUtils.dpToPx(220.0f);

    private static final int horizontalImageWidth = NetworkUtils.dpToPx(350.0f);

    private static final int horizontalImageHeight = NetworkUtils.dpToPx(130.0f);

    private View rootView;

    private ImageView tierImageView;

    private TextView welcomeTextView;

    private TextView explanationTextView;

    private Button getStartedButton;

    /**
     * Level being confirmed, taken from the extras; it can differ from the account's current
     * level.
     */
    protected ServiceLevel serviceLevel;

    private String internalSku;

    private String offerCode;

    private boolean isHorizontal;

    /**
     * Read from the launching intent in onCreate and used for bar colors, the level check and
     * tracking.
     */
    Account account;

    /**
     * Stores the level as its integer value, which onCreate maps back to a ServiceLevel; the extra
     * keys must stay in step with onCreate and onSaveInstanceState. internalSku may be null, as in
     * the Basic selection.
     */
    public static Intent createIntent(final Context context, final Account account, final ServiceLevel serviceLevel, @Nullable final String internalSku, final String offerCode) {
        final Intent intent = new Intent(context, TierSuccessConfirmationActivity.class);
        intent.putExtra("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        intent.putExtra("EXTRA_INTERNAL_SKU", internalSku);
        intent.putExtra("EXTRA_OFFER_CODE", offerCode);
        Global.accountManager().attachAccount(intent, account);
        return intent;
    }

    /**
     * Rebuilds the views for the current orientation and level. shouldTrack is true only on a
     * fresh create, so a rotation never records a second confirmation.
     */
    private void refreshTier(final boolean shouldTrack) {
        final Configuration configuration = this.getResources().getConfiguration();
        this.isHorizontal = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        TierSuccessConfirmationActivity.logger.logDebug("refresh - mIsHorizontal = " + this.isHorizontal, null);
        // Bar color follows the account's current level, which may differ from the level being
        // confirmed.
        ToolbarUtils.setSystemBarColors(this, this.getResources().getColor(this.account.getInfo().getServiceLevelColor()));
        // Stays -1 when the level is none of the three cases, and that -1 then goes to the image
        // cache unchanged.
        int imageId = -1;
        final int imageResWidthPx;
        final int imageResHeightPx;
        switch (this.serviceLevel) {
            case BASIC: {
                this.rootView.setBackgroundColor(this.getResources().getColor(R.color.tier_confirmation_background_basic));
                this.welcomeTextView.setText(this.getResources().getString(R.string.welcome_to_basic));
                this.explanationTextView.setText(this.getResources().getString(R.string.welcome_to_basic_desc));
                imageId = (this.isHorizontal ? R.raw.tiers_basic_horizontal : R.raw.tiers_basic);
            }
            break;
            case PLUS: {
                this.rootView.setBackgroundColor(this.getResources().getColor(R.color.tier_confirmation_background_plus));
                this.welcomeTextView.setText(this.getResources().getString(R.string.welcome_to_plus));
                // The Plus description embeds the Plus quota as formatted by QuotaFormatter.
                this.explanationTextView.setText(this.getResources().getString(R.string.welcome_to_plus_desc, new Object[] { AppPreferences.QuotaFormatter.formatQuota(ServiceLevel.PLUS) }));
                // Each case picks the horizontal image in landscape; Plus in landscape, for
                // example, gets tiers_plus_horizontal drawn at 350 by 130 dp.
                imageId = (this.isHorizontal ? R.raw.tiers_plus_horizontal : R.raw.tiers_plus);
            }
            break;
            case PREMIUM: {
                this.rootView.setBackgroundColor(this.getResources().getColor(R.color.tier_confirmation_background_premium));
                this.welcomeTextView.setText(this.getResources().getString(R.string.welcome_to_premium));
                this.explanationTextView.setText(this.getResources().getString(R.string.welcome_to_premium_desc));
                imageId = (this.isHorizontal ? R.raw.tiers_premium_horizontal : R.raw.tiers_premium);
            }
            break;
        }
        if (this.isHorizontal) {
            imageResWidthPx = TierSuccessConfirmationActivity.horizontalImageWidth;
            imageResHeightPx = TierSuccessConfirmationActivity.horizontalImageHeight;
        }
        else {
            imageResWidthPx = TierSuccessConfirmationActivity.imageWidth;
            imageResHeightPx = TierSuccessConfirmationActivity.imageHeight;
        }
        SvgImageCache.setSvgImage(this.tierImageView, imageId, imageResWidthPx, imageResHeightPx, this);
        // Each refresh sets a new click listener, replacing the previous one.
        this.getStartedButton.setOnClickListener(new GetStartedClickListener(this));
        final ServiceLevel fromIntent = this.serviceLevel;
        final ServiceLevel fromInfo = this.account.getInfo().getServiceLevel();
        // On a level mismatch, a new thread runs RefreshTierRunnable with both levels, and the
        // tracking flag is handed to it rather than used here; on a match, tracking happens right
        // away when requested.
        if (!fromInfo.equals(fromIntent)) {
            if (TierSuccessConfirmationActivity.verboseLogging) {
                TierSuccessConfirmationActivity.logger.logDebug("refreshSubscriptionInfo - mistach -> serviceLevelOfConfirmation = " + fromIntent + " != userCurrentLevel = " + fromInfo, null);
            }
            new Thread(new RefreshTierRunnable(this, fromIntent, fromInfo, shouldTrack)).start();
        }
        else {
            TierSuccessConfirmationActivity.logger.logDebug("refreshSubscriptionInfo - everything looks good with service levels!", null);
            if (shouldTrack) {
                this.trackConfirmation();
            }
        }
    }

    protected void trackConfirmation() {
        // Sends one analytics event keyed by the account's upgrade key, with an event name looked
        // up from the internal SKU, plus the offer code.
        AnalyticsTracker.trackEvent(this.account.getInfo().getUpgradeKey(), BillingUtil.getAnalyticsEventForInternalSku(this.internalSku), this.offerCode, null);
    }

    @Override
    public void onBackPressed() {
        // Back finishes with result code 34216 for whichever screen started this activity for a
        // result.
        this.setResult(34216);
        this.finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TierSuccessConfirmationActivity.logger.logDebug("onConfigurationChanged - called", null);
        // Rotation is handled in this same instance, so the views are rebuilt for the new
        // orientation without tracking again.
        this.refreshTier(false);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.tier_success_confirmation_activity);
        this.rootView = this.findViewById(R.id.tier_success_confirmation_root_view);
        this.tierImageView = (ImageView) this.findViewById(R.id.tier_image_view);
        this.welcomeTextView = (TextView) this.findViewById(R.id.welcome_to_tier_text_view);
        this.explanationTextView = (TextView) this.findViewById(R.id.tier_explanation_text_view);
        this.getStartedButton = (Button) this.findViewById(R.id.get_started_button);
        // The account is always read from the intent, also after a restore, because it is not
        // saved in the bundle.
        this.account = Global.accountManager().getAccountFromIntent(this.getIntent());
        Bundle extras;
        // Saved state takes precedence over the intent extras; both use the same keys, written in
        // onSaveInstanceState.
        if (bundle != null) {
            extras = bundle;
        }
        else {
            extras = this.getIntent().getExtras();
        }
        this.offerCode = extras.getString("EXTRA_OFFER_CODE");
        this.internalSku = extras.getString("EXTRA_INTERNAL_SKU");
        final int serviceLevel = extras.getInt("EXTRA_SERVICE_LEVEL", -1);
        // -1 marks a missing level and falls back to Premium; any other value is mapped back
        // through findByValue.
        if (serviceLevel != -1) {
            this.serviceLevel = ServiceLevel.findByValue(serviceLevel);
        }
        else {
            TierSuccessConfirmationActivity.logger.logError("onCreate - service level is not defined; defaulting to Premium", null);
            this.serviceLevel = ServiceLevel.PREMIUM;
        }
        // Tracking runs only when there is no saved state, so recreating the activity from saved
        // state does not log the confirmation again.
        this.refreshTier(bundle == null);
        ViewUtil.setButtonTint(this.getStartedButton, this.getResources().getColor(R.color.yxcommon_day_ffffff));
        // The page view is likewise recorded only on a fresh start; a level outside the three
        // cases records no page.
        if (bundle == null) {
            switch (this.serviceLevel) {
                case BASIC:
                    AnalyticsTracker.trackPage("/confirmation/basic");
                    break;
                case PLUS:
                    AnalyticsTracker.trackPage("/confirmation/plus");
                    break;
                case PREMIUM:
                    AnalyticsTracker.trackPage("/confirmation/premium");
                    break;
            }
        }
        this.getStartedButton.setTypeface(FontFamily.ROBOTO_MEDIUM.getTypeface(this));
        // Sets the engine's enabled flag to true each time this screen is created.
        GnomeEngine.getInstance().setEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // The permission manager handles the result before the framework's default handling runs.
        PermissionManager.getInstance().handleResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A null level is not written, so a later restore reads -1 and falls back to Premium.
        if (this.serviceLevel != null) {
            bundle.putInt("EXTRA_SERVICE_LEVEL", this.serviceLevel.getValue());
        }
        bundle.putString("EXTRA_OFFER_CODE", this.offerCode);
        bundle.putString("EXTRA_INTERNAL_SKU", this.internalSku);
    }
}
