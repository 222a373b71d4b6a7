package com.evernote.ui.widget;

import android.content.Context;
import android.view.View;

import com.evernote.client.Account;

import java.util.Map;

/** The row of people who view the same note; tapping one of them starts a chat with them. */
public class LabeledViewPresenceLayout extends ViewPresenceLayout {

    public LabeledViewPresenceLayout(Context context, Account account) {
        super(context);
    }

    /** Shows the viewers, or hides the row when there are none. */
    public void setViewers(Map<?, ?> viewers, View.OnClickListener clickListener) {
        setViewers(viewers);
        setVisibility(viewers.isEmpty() ? GONE : VISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(clickListener);
        }
    }
}
