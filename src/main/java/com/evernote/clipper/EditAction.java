package com.evernote.clipper;

import android.text.TextUtils;

import com.evernote.android.edam.EDAMUtil;

/**
 * What a web clip writes with its note: the version of the clipping, the clipped page's hash for
 * analytics, and the ENML body shown while the clip is pending.
 */
public final class EditAction {

    /** The version of the clipper that made a clip. */
    public static final int clipVersion = 1;

    private EditAction() {
    }

    /** The hex hash of the page's URL, so the page can be told apart without its address. */
    public static String getUrlHash(String url) {
        return TextUtils.isEmpty(url) ? "" : EDAMUtil.bytesToHex(EDAMUtil.hashString(url));
    }

    /** An ENML note of the illustration markup followed by the text in a paragraph. */
    public static String buildNoteContent(String illustration, String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note>" + (illustration == null ? "" : illustration)
                + "<div>" + TextUtils.htmlEncode(text) + "</div></en-note>";
    }
}
