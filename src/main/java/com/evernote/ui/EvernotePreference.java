package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** A preference row whose summary can be hidden and whose title size can be set. */
public class EvernotePreference extends Preference {
    private int summaryVisibility = View.VISIBLE;
    private float titleTextSize;

    public EvernotePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSummaryVisibility(int visibility) {
        summaryVisibility = visibility;
        notifyChanged();
    }

    /** The title's size in pixels; 0 keeps the theme's size. */
    public void setTitleTextSize(float size) {
        titleTextSize = size;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setVisibility(summaryVisibility);
        }
        TextView title = view.findViewById(android.R.id.title);
        if (title != null && titleTextSize > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
    }
}
