package com.evernote.android.multishotcamera.analyze;

/**
 * What takes pictures by itself once the page is held still: whether it runs and is switched on.
 */
public interface AutoCaptureConsumer {
    boolean isStarted();

    boolean isEnabled();
}
