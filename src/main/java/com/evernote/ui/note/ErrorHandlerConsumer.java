/*
 * Error handler for the long-image flow. Whatever error arrives, it calls restoreAfterLongImage on
 * the holder's fragment with the flag captured at construction.
 */
package com.evernote.ui.note;

import io.reactivex.functions.Consumer;

public final class ErrorHandlerConsumer implements Consumer {

    public final CeNoteFragment.Holder holder;

    public final boolean flag;

    /**
     * The cast requires p1 to be a Throwable.
     */
    public final void accept(Object p1) {
        CeNoteFragment.Holder holder = this.holder;
        boolean flag = this.flag;
        Throwable error = (Throwable) p1;
        holder.fragment.restoreAfterLongImage(flag);
    }

    public ErrorHandlerConsumer(CeNoteFragment.Holder holder, boolean flag) {
        this.holder = holder;
        this.flag = flag;
    }
}
