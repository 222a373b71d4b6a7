/*
 * Declares one query that reports whether something is currently active.
 */
package com.evernote.ui.note;

public interface FlagProvider {
   boolean isActive();
}
