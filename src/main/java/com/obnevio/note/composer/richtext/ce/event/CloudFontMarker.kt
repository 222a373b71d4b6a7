/*
 * Declares an empty interface that types can implement as a marker.
 */
package com.obnevio.note.composer.richtext.ce.event

interface CloudFontMarker
