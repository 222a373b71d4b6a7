package com.evernote.ui.gallery;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The screen of the attachments gallery: the images of the note that its intent names (GUID,
 * LINKED_NB), opened at EXTRA_IMAGE_POSITION or EXTRA_START_URI.
 */
public class GalleryActivity extends EvernoteFragmentActivity {

    @Override
    protected EvernoteFragment createFragment() {
        GalleryFragment gallery = new GalleryFragment();
        gallery.setFragmentIntent(getIntent());
        return gallery;
    }
}
