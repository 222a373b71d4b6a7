/*
 * Binds one tier feature row to a description, an optional icon, an optional longer description
 * and an optional new badge, then colors the row by service level. bindFeature looks up the child
 * views on every call, and it skips any optional view the layout lacks wherever the code checks
 * for null; the description view has no such check and must exist. Quota rows pass the formatted
 * quota of the given level into their strings. updateFeatureColor gives the description the tier
 * color only when the feature matches the key passed in, and a neutral color otherwise.
 */
package com.evernote.ui.tiers;

import app.note.ServiceLevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.AppPreferences;
import com.evernote.android.font.FontFamily;
import com.evernote.tiers.Feature;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.R;

public class BaseFeatureListItem extends LinearLayout
{
    private TextView descriptionTextView;
    private TextView iconTextView;
    private TextView verboseDescriptionView;

    private TextView newBadgeView;
    /**
     * Horizontal padding of 26dp, converted to pixels once when the class loads and applied on
     * both sides in bindFeature.
     */
    private static final int horizontalPadding = NetworkUtils.dpToPx(26);

    public BaseFeatureListItem(Context context)
    {
        super(context);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void updateFeatureColor(Context context, Feature feature, String key, int fromId, int toId)
    {
        if (Feature.matches(feature, key)) {
            app.text.SqlTextHelper.setTextColorRes(context, toId, this.descriptionTextView);
        } else {
            app.text.SqlTextHelper.setTextColorRes(context, fromId, this.descriptionTextView);
        }

        // The icon always takes the tier color and the PUCK typeface, whether or not the feature
        // matches the key.
        if (this.iconTextView != null) {
            app.text.SqlTextHelper.setTextColorRes(context, toId, this.iconTextView);
            iconTextView.setTypeface(FontFamily.PUCK.getTypeface(context));
        }
    }

    public void bindFeature(ServiceLevel serviceLevel, Feature feature, String key)
    {
        this.descriptionTextView = ((TextView)findViewById(R.id.feature_description_text_view));
        this.iconTextView = ((TextView)findViewById(R.id.feature_icon_text_view));
        this.verboseDescriptionView = ((TextView) findViewById(R.id.feature_verbose_description_text_view));
        this.newBadgeView = ((TextView) findViewById(R.id.feature_description_new));

        Context context = getContext();

        // QUOTA_LEVEL strings take one argument, the level's formatted quota; other features use
        // their string as is.
        if (feature.key.equals("QUOTA_LEVEL")) {
            descriptionTextView.setText(context.getString(feature.descriptionResId, AppPreferences.QuotaFormatter.formatQuota(serviceLevel)));
        } else {
            descriptionTextView.setText(context.getString(feature.descriptionResId));
        }

        if (this.iconTextView != null) {
            iconTextView.setText(context.getString(feature.iconResId));
        }

        setBackgroundColor(context.getResources().getColor(R.color.yxcommon_day_ffffff));
        setPadding(this.horizontalPadding, 0, this.horizontalPadding, 0);

        if (this.verboseDescriptionView != null) {
            // A resource id above zero marks a long description; zero or less hides the view.
            if (feature.verboseDescriptionRes > 0) {
                if(feature.key.equals("QUOTA_LEVEL")) {
                    verboseDescriptionView.setText(context.getString(feature.verboseDescriptionRes, AppPreferences.QuotaFormatter.formatQuotaDetail(serviceLevel)));
                } else {
                    verboseDescriptionView.setText(context.getString(feature.verboseDescriptionRes));
                }
                app.text.SqlTextHelper.setTextColorRes(context, R.color.black_54_alpha, verboseDescriptionView);
                verboseDescriptionView.setVisibility(View.VISIBLE);
            } else {
                verboseDescriptionView.setVisibility(View.GONE);
            }
        }

        // The badge shows only for features flagged new; the else branch hides it again, so a row
        // bound a second time loses a badge left from an earlier feature.
        if ((this.newBadgeView != null) && (feature.isNew))
            this.newBadgeView.setVisibility(View.VISIBLE);
        else if (this.newBadgeView != null) {
            this.newBadgeView.setVisibility(View.GONE);
        }
        // Each of the four listed levels pairs the same neutral black with its own tier color; any
        // other level leaves the text colors as they were.
        switch (serviceLevel)
        {
            case BASIC:
                updateFeatureColor(context, feature, key, R.color.black_87_alpha, R.color.basic_tier_black);
                break;
            case PLUS:
                updateFeatureColor(context, feature, key, R.color.black_87_alpha, R.color.plus_tier_blue);
                break;
            case PREMIUM:
                updateFeatureColor(context, feature, key, R.color.black_87_alpha, R.color.premium_tier_green);
                break;
            case PRO:
                updateFeatureColor(context, feature, key, R.color.black_87_alpha, R.color.pro_tier_ship_gray);
        }
    }
}
