/*
 * Flags for whether CTA and close-button clicks are tracked, both off by default.
 */
package com.evernote.messages

data class TrackingInfo(val trackCtaClick: Boolean = false, val trackCloseButtonClick: Boolean = false)
