/*
 * Binds one feature row of a tier comparison, showing a check mark and black text when the given
 * level includes the feature, and a hidden check with gray text when it does not. Device-count and
 * quota rows turn the check into a text value sized like the description. A row whose feature
 * matches the from key, and which the level contains, is recolored in the tier color. The child
 * views are found in onFinishInflate, so bindFeature works only after inflation has finished.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evernote.AppPreferences;
import com.evernote.android.font.FontFamily;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.tiers.Feature;
import com.evernote.tiers.TierFeatures;
import com.obnevio.lightnote.R;

public class BaseFeatureListItemSimplified extends LinearLayout
{
    public BaseFeatureListItemSimplified(Context context)
    {
        super(context);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private TextView descriptionView;
    private TextView checkMarkView;

    /**
     * Turns the check view into a visible text label as large as the description, with no right or
     * end margin; this overrides the INVISIBLE set for levels that lack the feature.
     */
    private void updateCheckMark()
    {
        checkMarkView.setVisibility(View.VISIBLE);
        checkMarkView.setTypeface(FontFamily.ROBOTO_MEDIUM.getTypeface(this.getContext()));
        checkMarkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.descriptionView.getTextSize());
        ((ViewGroup.MarginLayoutParams) checkMarkView.getLayoutParams()).rightMargin = 0;
        ((ViewGroup.MarginLayoutParams) checkMarkView.getLayoutParams()).setMarginEnd(0);
    }

    public void bindFeature(ServiceLevel level, Feature feature, String from, boolean isTracksRenewed)
    {
        Context context = getContext();

        if (feature.key.equals("QUOTA_LEVEL"))
            descriptionView.setText(context.getString(feature.descriptionResId, AppPreferences.QuotaFormatter.formatQuota(level)));
        else {
            descriptionView.setText(context.getString(feature.descriptionResId));
        }

        // check to see if this level has this level of the feature
        boolean hasFeature = level.getValue() >= feature.minLevel.getValue();

        // Compares raw level values: with a level value of 1 and a feature minimum of 3, the check
        // is hidden and the text turns gray.
        if (hasFeature) {
            checkMarkView.setVisibility(View.VISIBLE);
            descriptionView.setTextColor(Color.BLACK);
        } else {
            checkMarkView.setVisibility(View.INVISIBLE);
            descriptionView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_b8));
        }
        if (Feature.matches(feature, "DEVICE_COUNT")) {
            updateCheckMark();
            // BASIC shows the "up to 2" string; every other level shows the unlimited string.
            checkMarkView.setText(level == ServiceLevel.BASIC ? R.string.up_to_2 : R.string.unlimited);
        } else if (Feature.matches(feature, "QUOTA_LEVEL")) {
            updateCheckMark();
            checkMarkView.setText(AppPreferences.QuotaFormatter.formatQuota(level));
        }

        // Only the row whose feature matches from, and only for a level that contains that
        // feature, takes a tier color, which replaces both the black or gray text and the check
        // color.
        if (Feature.matches(feature, from) && TierFeatures.serviceLevelContainsFeature(level, feature.key)) {
            // Use the premium color when upsells are shown without tracks.
            ServiceLevel displayLevel = !isTracksRenewed && TiersVisualChangesTest.showUpsellsNoTracks()
                    ? ServiceLevel.PREMIUM
                    : level;
            int color = TierFeatures.getTierColor(displayLevel);
            checkMarkView.setTextColor(color);
            descriptionView.setTextColor(color);
        }
        // stash the level associated with this item
        setTag(feature.minLevel);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        descriptionView = (TextView)findViewById(R.id.feature_description_text_view);
        checkMarkView = (TextView)findViewById(R.id.feature_check_mark);
    }
}
