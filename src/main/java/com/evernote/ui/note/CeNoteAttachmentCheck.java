/*
 * Acts as the source of an RxJava Observable. On subscribe it has the CE note fragment fill two
 * fresh lists, scans the attachments and emits one Boolean that says whether any attachment's type
 * lies in the checked range.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.ExportResourcesAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

class CeNoteAttachmentCheck implements ObservableOnSubscribe<Boolean> {

    final CeNoteFragment fragment;

    CeNoteAttachmentCheck(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        ArrayList<Attachment> attachments = new ArrayList<>();
        ArrayList<ExportResourcesAdapter.ExportItem> items = new ArrayList<>();
        fragment.collectAttachments(attachments, items);
        // Emits true when any attachment has a type in the range 0..12
        boolean contain = false;
        for (Attachment attachment : attachments) {
            // Null entries are skipped. The flag is never reset once set, so one matching
            // attachment decides the result.
            if (attachment != null && 0 <= attachment.mType && attachment.mType <= 12) {
                contain = true;
            }
        }
        // Only onNext is called here, and no onComplete follows it.
        emitter.onNext(contain);
    }
}
