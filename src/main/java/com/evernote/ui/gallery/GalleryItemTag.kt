package com.evernote.ui.gallery

/** The tag of a gallery page: its position, and whether its full picture is shown yet. */
class GalleryItemTag(val position: Int) {
    @Volatile var hiresLoaded = false
}
