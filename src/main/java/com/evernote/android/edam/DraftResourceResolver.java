package com.evernote.android.edam;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.note.composer.draft.DraftResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import render.Dimensions;

/**
 * Looks up the resources of a note being edited, which are still drafts with local URIs, by hash.
 */
public class DraftResourceResolver extends ResourceResolver {

    private final Map<String, DraftResource> draftsByHash = new HashMap<>();

    public DraftResourceResolver(Context context, List<DraftResource> drafts, boolean isLinked, Account account) {
        super(context, null, isLinked, account);
        if (drafts != null) {
            for (DraftResource draft : drafts) {
                if (draft.mResourceHash != null) {
                    draftsByHash.put(EDAMUtil.bytesToHex(draft.mResourceHash), draft);
                }
            }
        }
    }

    @Override
    public String getFileName(String hash) {
        DraftResource draft = draftsByHash.get(hash);
        if (draft == null) {
            return null;
        }
        return TextUtils.isEmpty(draft.mFileName) ? draft.getUri().getLastPathSegment() : draft.mFileName;
    }

    /** Null when the hash is unknown or the size was never measured. */
    @Override
    public Dimensions getImageSize(String hash) {
        DraftResource draft = draftsByHash.get(hash);
        return draft == null || draft.mWidth * draft.mHeight == 0 ? null : new Dimensions(draft.mWidth, draft.mHeight);
    }

    /** The draft's own URI, so the editor shows the file before it is saved. */
    @Override
    public String getResourceUrl(String hash, List<String> mimeTypeAliases, Dimensions size) {
        DraftResource draft = draftsByHash.get(hash);
        return draft == null ? null : draft.getUri().toString();
    }
}
