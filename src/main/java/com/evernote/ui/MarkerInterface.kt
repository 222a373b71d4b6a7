/*
 * Empty interface with no members; types implement it only as a tag.
 */
package com.evernote.ui

interface MarkerInterface
