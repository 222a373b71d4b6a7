/*
 * Success handler for the long-image flow. It receives a Pair of image paths, restores the
 * fragment and then launches the preview screen. The extras it passes are the note guid, the
 * content height, the current dark mode and both paths.
 */
package com.evernote.ui.note;

import android.content.Intent;

import com.evernote.ui.long_image.LongImagePreviewActivity;
import com.obnevio.utils.DarkModeKt;

import io.reactivex.functions.Consumer;
import kotlin.Pair;

public final class LongImagePreviewConsumer implements Consumer {

    public final CeNoteFragment.Holder holder;

    public final boolean flag;

    public final int contentHeight;

    public final void accept(Object p1) {
        CeNoteFragment.Holder holder = this.holder;
        boolean flag = this.flag;
        int i = this.contentHeight;
        Pair pair = (Pair) p1;
        // Restoring happens before the launch, so the fragment is already restored even if
        // startActivity throws.
        holder.fragment.restoreAfterLongImage(flag);
        Intent intent = new Intent(holder.fragment.getContext(), LongImagePreviewActivity.class);
        intent.putExtra("extra_guid", holder.fragment.getGuid());
        intent.putExtra("extra_content_height", i);
        intent.putExtra("extra_dark_mode", DarkModeKt.isDarkMode());
        // Both Pair elements are cast to String. The first is sent as the light image path and the
        // second as the dark one.
        intent.putExtra("extra_light_image_path", (String) pair.getFirst());
        intent.putExtra("extra_dark_image_path", (String) pair.getSecond());
        holder.fragment.startActivity(intent);
    }

    public LongImagePreviewConsumer(CeNoteFragment.Holder holder, boolean flag, int i) {
        this.holder = holder;
        this.flag = flag;
        this.contentHeight = i;
    }
}
