package com.evernote.android.multishotcamera.magic.state;

/**
 * The camera's capture mode; MAGIC finds the page in the picture and can take it by itself.
 */
public enum State {
    MAGIC
}
