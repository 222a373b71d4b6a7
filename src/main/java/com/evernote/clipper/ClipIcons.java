/*
 * Lazily creates and caches two clip illustrations in a static array shared across the process:
 * index 0 is the clipping icon and 1 the error icon, so any other id throws
 * ArrayIndexOutOfBoundsException. getIcon returns the cached result, and getDraftIcon wraps it as
 * a PNG DraftResource, returning null when creation failed; a null entry is retried on the next
 * call.
 */
package com.evernote.clipper;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.obnevio.lightnote.R;

public class ClipIcons {
    private static final ClipIllustrationUtils.IllustrationResult[] icons = new ClipIllustrationUtils.IllustrationResult[2];
    private static final int[] iconIds = new int[] {R.raw.ic_clipping,
                                                    R.raw.ic_clip_error};
    public static ClipIllustrationUtils.IllustrationResult getIcon(final Context context, final int id) {
        if (icons[id] == null) {
            icons[id] = ClipIllustrationUtils.createIllustration(context, iconIds[id]);
        }
        return icons[id];
    }

    public static DraftResource getDraftIcon(final Context context, final int id) {
        if (icons[id] == null) {
            icons[id] = ClipIllustrationUtils.createIllustration(context, iconIds[id]);
        }
        final ClipIllustrationUtils.IllustrationResult ill = icons[id];
        if (ill == null) {
            return null;
        }
        return new DraftResource(ill.uri, ill.data, "image/png", ill.size);
    }
}
