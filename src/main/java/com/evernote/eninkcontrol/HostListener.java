package com.evernote.eninkcontrol;

/**
 * Gestures on the page that the ink control reports to its tracker.
 */
public enum HostListener { Pan, ZoomIn, ZoomOut }
