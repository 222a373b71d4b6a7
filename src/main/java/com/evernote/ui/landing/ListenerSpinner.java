/*
 * Makes a Spinner that tells an optional SpinnerEventsListener it is opening, by hooking
 * performClick, the call a Spinner opens its dropdown from.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ListenerSpinner extends Spinner {

    public ListenerSpinner(final Context context) {
        super(context);
    }

    public ListenerSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerSpinner(final Context context, final AttributeSet attrs,
                      final int defStyle) {
        super(context, attrs, defStyle);
    }

    private SpinnerEventsListener eventsListener;

    @Override
    public boolean performClick() {
        // The listener is called before super, so it runs before the dropdown shows; with none set
        // this is a plain Spinner.
        if (eventsListener != null) {
            eventsListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    /**
     * Passing null removes the listener.
     */
    public void setSpinnerEventsListener(
            SpinnerEventsListener onEventsListener) {
        this.eventsListener = onEventsListener;
    }


}
