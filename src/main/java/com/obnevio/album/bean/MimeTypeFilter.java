package com.obnevio.album.bean;

import java.util.List;

/**
 * The album's MIME type filter: the types that the picker leaves out.
 */
public final class MimeTypeFilter {

    public final List<String> mimeTypes;

    public MimeTypeFilter(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }
}
