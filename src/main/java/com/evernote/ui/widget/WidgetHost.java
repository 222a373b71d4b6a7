package com.evernote.ui.widget;

/** A screen that the widget setup may follow once the user has signed in. */
public interface WidgetHost {
}
