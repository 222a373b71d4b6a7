package com.evernote.ui;

/**
 * A page of a paged screen: an {@link EvernoteFragment} told when it becomes the page shown.
 */
public class EvernotePageFragment extends EvernoteFragment {
}
