/*
 * Supplies a SpotlightView anchor whose ring is a plain rectangle matching the anchor's bounds.
 * The builder makes a GradientDrawable rectangle with a white stroke and hands it to
 * SpotlightAnchor, which looks the view up by id in the activity.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A spotlight that lights a view's whole rectangle, outlined in white.
 */
public class RectSpotlightView extends SpotlightView {

    public RectSpotlightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the anchor of a view, given by its id or as the view itself. */
    public static class RectSpotlightBuilder extends SpotlightBuilder {
        private final Activity activity;
        private final int anchorId;
        @Nullable
        private final View anchorView;

        public RectSpotlightBuilder(Activity activity, int anchorId) {
            this.activity = activity;
            this.anchorId = anchorId;
            this.anchorView = null;
        }

        public RectSpotlightBuilder(Activity activity, View anchorView) {
            this.activity = activity;
            this.anchorId = anchorView.getId();
            this.anchorView = anchorView;
        }

        @Override
        public SpotlightAnchor build() {
            GradientDrawable outline = new GradientDrawable();
            outline.setShape(GradientDrawable.RECTANGLE);
            // The stroke width is 4 raw pixels, not scaled for density.
            outline.setStroke(4, Color.WHITE);
            SpotlightAnchor anchor = new SpotlightAnchor(activity, anchorId, outline);
            // A view passed in replaces whatever the id lookup found.
            if (anchorView != null) {
                anchor.anchorView = anchorView;
            }
            return anchor;
        }
    }
}
