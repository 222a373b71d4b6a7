package com.evernote;

/** Binds the app's background services for the process; the locator hands out one. */
public interface ServiceBinder {
}
