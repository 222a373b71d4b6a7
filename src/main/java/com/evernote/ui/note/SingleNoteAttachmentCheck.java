/*
 * Acts as an RxJava Observable source for the single-note fragment. On subscribe it has the
 * fragment fill fresh attachment and export lists, checks each attachment's type and emits one
 * Boolean for whether any type matched.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.ExportResourcesAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

class SingleNoteAttachmentCheck implements ObservableOnSubscribe<Boolean> {

    final SingleNoteFragment fragment;

    SingleNoteAttachmentCheck(SingleNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        ArrayList<Attachment> attachments = new ArrayList<>();
        ArrayList<ExportResourcesAdapter.ExportItem> items = new ArrayList<>();
        fragment.collectAttachments(attachments, items);
        // Emits true when any attachment has type 0, 2, 3 or 5..12
        boolean contain = false;
        for (int i = 0; i < attachments.size(); i++) {
            // Entries are read without a null check, so the list must not hold a null attachment.
            int type = attachments.get(i).mType;
            // Types 0, 2 and 3 skip the switch and set the flag. Types 5 through 12 break out to
            // the same line. Any other type, such as 1 or 4, hits default and moves on to the next
            // attachment.
            if (!(type == 0 || type == 2 || type == 3)) {
                switch (type) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        break;
                    default:
                        continue;
                }
            }
            contain = true;
        }
        // Only onNext is emitted, with no onComplete.
        emitter.onNext(contain);
    }
}
