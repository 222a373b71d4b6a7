package com.evernote.client.tracker;

/**
 * Keys of a tracking event's parameters.
 */
public enum TrackingParam {
    NOTE_ID,
    USER_ID
}
