/*
 * Shows an upgrade dialog for one of two paid features, chosen by the integer extra
 * "pay_wall_type_extra": 0, which is also the default, for auto-tags and any other value for
 * summaries. onCreate reads the type, logs a show event, wires the two buttons and fills in the
 * matching icon and texts. The upgrade button goes to UpgradeClickListener, which reads
 * payWallType. The not-now button routes through onBackPressed, so it logs the same cancel event
 * as the back key.
 */
package com.evernote.ui.tags;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.lightnote.R;

public class GeneralPaywallDialogActivity extends BetterFragmentActivity {
    /**
     * Package-visible so UpgradeClickListener can read it; 0 means auto-tags and 1 means
     * summaries, and it stays 0 when there is no intent.
     */
    int payWallType = 0;

    private ImageView iconView;
    private TextView titleView;
    private TextView detailView;
    private TextView upgradeButton;
    private TextView notNowButton;

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Only types 0 and 1 log a cancel event; any other value dismisses without logging.
        if (payWallType == 0) {
            AnalyticsTracker.trackEvent("auto_tags", "auto_tags_upsell", "click_cancel", null);
        } else if (payWallType == 1) {
            AnalyticsTracker.trackEvent("auto_summary", "dismissed_upsell", "click_cancel", null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_paywall_dialog);

        if (getIntent() != null) {
            payWallType = getIntent().getIntExtra("pay_wall_type_extra", 0);
        }

        // Here any non-zero type counts as summary, so a type of 2 logs the summary show event but
        // later logs no cancel or upgrade event.
        if (payWallType == 0) {
            AnalyticsTracker.trackEvent("auto_tags", "auto_tags_upsell", "show_auto_tags_upsell", null);
        } else {
            AnalyticsTracker.trackEvent("auto_summary", "saw_upsell", "show", null);
        }

        iconView = findViewById(R.id.iv_paywall);
        titleView = findViewById(R.id.tv_title);
        detailView = findViewById(R.id.tv_detail);
        upgradeButton = findViewById(R.id.tv_upgrade);
        notNowButton = findViewById(R.id.tv_not_now);
        upgradeButton.setOnClickListener(new UpgradeClickListener(this));
        notNowButton.setOnClickListener(new CancelClickListener(this));

        int iconId, titleId, detailId, buttonId;
        if (payWallType == 0) {
            iconId = R.drawable.ic_smart_tag_paywall;
            titleId = R.string.upgrade_smart_tag_title;
            detailId = R.string.upgrade_smart_tag_detail;
            buttonId = R.string.upgrade_smart_tag;
        } else {
            iconId = R.drawable.ic_summray_paywall;
            titleId = R.string.upgrade_summary_title;
            detailId = R.string.upgrade_summary_detail;
            buttonId = R.string.upgrade_summary;
        }
        iconView.setBackgroundResource(iconId);
        titleView.setText(titleId);
        detailView.setText(detailId);
        upgradeButton.setText(buttonId);
    }
}
