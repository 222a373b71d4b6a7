/*
 * Fills the explore screen with one inflated row per entry of explore_titles, pairing each with
 * the same index of explore_descriptions, and logs an analytics event on first display.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.lightnote.R;

/** The things the app can do, one row each with its title and what it is for. */
public class ExploreEvernoteFragment extends EvernoteFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.explore_evernote_fragment, container, false);
        LinearLayout list = root.findViewById(R.id.explore_list);
        String[] titles = getResources().getStringArray(R.array.explore_titles);
        String[] descriptions = getResources().getStringArray(R.array.explore_descriptions);
        // Rows follow titles; descriptions needs at least as many entries or the loop throws
        // ArrayIndexOutOfBoundsException, and extra descriptions are ignored.
        for (int i = 0; i < titles.length; i++) {
            // Inflating against list without attaching gives the row LinearLayout params; addView
            // then attaches it.
            View row = inflater.inflate(R.layout.explore_evernote_row, list, false);
            ((TextView) row.findViewById(R.id.explore_row_title)).setText(titles[i]);
            ((TextView) row.findViewById(R.id.explore_row_description)).setText(descriptions[i]);
            list.addView(row);
        }
        // A non-null state means recreation, such as after rotation, so the event is logged once
        // per first display.
        if (savedInstanceState == null) {
            AnalyticsTracker.trackEvent("explore", "show", "explore_page");
        }
        return root;
    }
}
