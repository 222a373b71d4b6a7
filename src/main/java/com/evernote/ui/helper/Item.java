package com.evernote.ui.helper;

/**
 * A row of a grouped note list, ordered among the other rows of its list.
 */
@SuppressWarnings("rawtypes")
public abstract class Item implements Comparable {
}
