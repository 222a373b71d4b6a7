package com.evernote.android.collect.image

/** How a collected picture is shown: as a document, cropped and cleaned, or as a photo. */
enum class CollectImageMode {
    DOCUMENT,
    PHOTO
}
