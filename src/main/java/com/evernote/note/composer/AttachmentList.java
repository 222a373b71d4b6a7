/*
 * Keeps an insertion-ordered set of attachments keyed by their CE reference, alongside per-group
 * lists of the same objects and running byte totals for all entries and for image entries.
 * addAttachment writes to both maps and both totals, removeAttachment takes an entry back out of
 * them, and clear resets everything. setDenied and refresh work as a pair: once the list is marked
 * denied, the next refresh empties it one time and clears the flag. Iteration walks the
 * by-reference map and refuses removal, so callers cannot change the maps behind the size totals.
 */
package com.evernote.note.composer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;

import com.evernote.note.composer.richtext.javascript.AttachmentCe;
import com.evernote.util.MimeTypeUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class AttachmentList implements Iterable<Attachment> {

    /**
     * Maps each group name to the attachments added under it, in add order. removeAttachment drops
     * a group's key once its list is empty.
     */
    protected LinkedHashMap<String, List<Attachment>> attachmentsByGroup = new LinkedHashMap<>();

    /**
     * Maps each CE reference to its attachment. These are the same objects held in the group
     * lists, and this map backs count, iteration and lookups. addAttachment holds each reference
     * at most once.
     */
    protected LinkedHashMap<String, Attachment> attachmentsByRef = new LinkedHashMap<>();

    /**
     * Running sums of mLength. imageSize adds only entries whose mime is an image type.
     */
    protected long imageSize = 0L;
    protected long totalSize = 0L;
    private boolean denied;

    static {
        String simpleName = AttachmentList.class.getSimpleName();
        new AppLogger(simpleName, null);
    }

    public Collection<Attachment> getAttachments() {
        return attachmentsByRef.values();
    }

    /**
     * Returns an empty list for a null group but null for a group that has no entry, so callers
     * must handle both cases.
     */
    public List<Attachment> getAttachmentsForGroup(@Nullable String group) {
        if (group == null) {
            return Collections.emptyList();
        }
        return attachmentsByGroup.get(group);
    }

    /**
     * The reference picks the entry and the guid must then equal that entry's guid. A reference
     * held under a different guid gives null.
     */
    public AttachmentCe findCeAttachment(@Nullable String guid, @Nullable String ceRef) {
        if (guid == null || ceRef == null) {
            return null;
        }
        Attachment attachment = attachmentsByRef.get(ceRef);
        if (attachment instanceof AttachmentCe && attachment.getGuid().equals(guid)) {
            return (AttachmentCe) attachment;
        } else {
            return null;
        }
    }

    /**
     * Leaves the denied flag unchanged.
     */
    public void clear() {
        attachmentsByGroup.clear();
        attachmentsByRef.clear();
        imageSize = 0L;
        totalSize = 0L;
    }

    /** Marks the list as out of step with the editor, which refused an action on it. */
    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    /** After a refusal, drops what is held, so that the editor's next reports fill it again. */
    public void refresh() {
        // The list is cleared once per refusal. Resetting the flag makes later refresh calls keep
        // the entries that the editor has reported since.
        if (denied) {
            clear();
            denied = false;
        }
    }

    @Nullable
    public Attachment getAttachmentByRef(@Nullable String ref) {
        return attachmentsByRef.get(ref);
    }

    public int count() {
        return attachmentsByRef.size();
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getImageSize() {
        return imageSize;
    }

    /**
     * Tests the group map rather than attachmentsByRef. An entry added through addAttachment lands
     * in both.
     */
    public boolean isEmpty() {
        return attachmentsByGroup.size() == 0;
    }

    @Override
    public Iterator<Attachment> iterator() {
        // Wraps the map's iterator so that remove throws. Removing through it would skip the group
        // lists and the size totals.
        final Iterator<Attachment> values = attachmentsByRef.values().iterator();
        return new Iterator<Attachment>() {
            @Override
            public boolean hasNext() {
                return values.hasNext();
            }

            @Override
            public Attachment next() {
                return values.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Nullable
    public String getGuidByCeReference(@NonNull String reference) {
        for (Attachment attachment : this) {
            if (attachment instanceof AttachmentCe && ((AttachmentCe) attachment).mCeReference.equals(reference)) {
                return attachment.getGuid();
            }
        }

        return null;
    }

    /**
     * Only {@link AttachmentCe} attachments are added.
     */
    public void addAttachment(@NonNull Attachment att, @NonNull String group) {
        if (att instanceof AttachmentCe) {
            AttachmentCe attachmentCe = (AttachmentCe) att;
            String ref = attachmentCe.mCeReference;

            // A reference that is already present is ignored, with no change to groups or totals,
            // so adding the same reference twice counts its size once.
            if (attachmentsByRef.containsKey(ref)) {
                // do nothing

            } else {
                // add to group library
                List<Attachment> groupList = attachmentsByGroup.get(group);
                if (groupList == null) {
                    groupList = new LinkedList<>();
                    attachmentsByGroup.put(group, groupList);
                }
                groupList.add(att);

                // add to the overall library
                attachmentsByRef.put(ref, att);

                String mime = attachmentCe.mMime;
                long length = attachmentCe.mLength;
                // Example: adding a 2000-byte image and then a 500-byte non-image gives totalSize
                // 2500 and imageSize 2000.
                totalSize += length;

                if (MimeTypeUtil.isImageMimeType(mime)) {
                    imageSize += length;
                }
            }
        }
    }

    @Nullable
    public Attachment removeAttachment(@NonNull String group, @NonNull String ref) {
        // The entry is taken out of the reference map first, before the group is checked.
        Attachment removedAttachment = attachmentsByRef.remove(ref);

        List<Attachment> groupList = attachmentsByGroup.get(group);
        if (groupList != null && removedAttachment != null) {
            groupList.remove(removedAttachment);

            // The cast holds for entries added by addAttachment, which admits only AttachmentCe.
            AttachmentCe att = (AttachmentCe) removedAttachment;
            String mime = att.mMime;
            // Subtracts by adding the negated length. Removing the 2000-byte image from the
            // example above leaves totalSize 500 and imageSize 0.
            long length = -att.mLength; // size negated
            totalSize += length;

            if (MimeTypeUtil.isImageMimeType(mime)) {
                imageSize += length;
            }

            // Dropping the emptied list keeps isEmpty accurate, because isEmpty counts groups.
            if (groupList.isEmpty()) {
                attachmentsByGroup.remove(group);
            }
        }

        return removedAttachment;
    }

}
