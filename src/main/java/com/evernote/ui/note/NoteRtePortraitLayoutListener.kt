/*
 * Implements the empty layout listener interface; the fragment argument is not kept.
 */
package com.evernote.ui.note

class NoteRtePortraitLayoutListener internal constructor(fragment: NoteRtePortraitFragment) : RtePortraitLayoutManager.RtePortraitLayoutListener
