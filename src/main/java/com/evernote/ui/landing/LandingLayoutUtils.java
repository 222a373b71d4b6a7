/*
 * Sets a view's bottom margin from the screen height: 16dp normally and 40dp when the screen is
 * taller than 640dp, with the other margins set to zero.
 */
package com.evernote.ui.landing;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.ui.helper.NetworkUtils;

public class LandingLayoutUtils {

    public static void applyBottomMargin(View view, LinearLayout.LayoutParams layoutParams, Resources resources) {
        int defaultMarginDp = 16;
        int tallScreenMarginDp = 40;
        // Converts dp to pixels by display density and truncates; at density 2.0, 16dp becomes
        // 32px and 40dp becomes 80px.
        int defaultMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultMarginDp, resources.getDisplayMetrics());
        int tallScreenMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tallScreenMarginDp, resources.getDisplayMetrics());

        int bottomMargin = defaultMarginPx;
        // tall screens get the larger margin
        if (NetworkUtils.getScreenHeightPixels() / NetworkUtils.getScreenDensity() > 640f) {
            bottomMargin = tallScreenMarginPx;
        }
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        view.setLayoutParams(layoutParams);

    }

}
