/*
 * Builds the intent that opens MessageThreadActivity, or ProfileSharingActivity once a sharing
 * setter switches the target. Each setter stores one extra through put and returns the builder so
 * calls chain. Several setters share a key, so the last call to any of them wins. build finishes
 * and returns the same instance the setters filled, so setters called after build still change it.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;

import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.sharing.profile.ProfileSharingActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The intent that opens a chat to write in: a new chat or a thread, what it is about (a note or a
 * notebook shared into it) and who it goes to. Its builder carries each choice as an extra. A note
 * made shareable, or given its shared state, opens the note's sharing screen instead; a note or
 * notebook to share with people opens the sharing screen on it (its attachment type, guid and title).
 */
public class MessageComposerIntent extends Intent {

    /**
     * Holds the recipients as an ArrayList of RecipientItem, written only by setRecipients.
     */
    public static final String EXTRA_RECIPIENTS = "EXTRA_RECIPIENTS";

    /**
     * Targets MessageThreadActivity until a sharing setter points it elsewhere.
     */
    MessageComposerIntent(Context context) {
        super(context, MessageThreadActivity.class);
    }

    public static class MessageComposerIntentBuilder {
        private final MessageComposerIntent intent;
        /**
         * Needed to switch the intent's class to ProfileSharingActivity.
         */
        private final Context context;

        public MessageComposerIntentBuilder(Context context) {
            this.context = context;
            intent = new MessageComposerIntent(context);
        }

        /**
         * Stores Boolean, Integer and Long values as those types, so typed getters such as
         * getLongExtra find them; any other value is stored as its toString, and null as a null
         * string. Example: setThreadId(42) boxes 42 to a Long, which MessageThreadActivity reads
         * with getLongExtra.
         */
        private MessageComposerIntentBuilder put(String key, Object value) {
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else {
                intent.putExtra(key, value == null ? null : value.toString());
            }
            return this;
        }

        public MessageComposerIntentBuilder setRecipients(RecipientItem[] recipients) {
            // A null array stays null, so no extra is written; otherwise the array is wrapped as a
            // list and passed to the list overload.
            return setRecipients(recipients == null ? null : Arrays.asList(recipients));
        }

        public MessageComposerIntentBuilder setRecipients(java.util.List<RecipientItem> recipients) {
            // Null leaves any recipients set earlier in place. The copy into a new ArrayList is
            // the type putParcelableArrayListExtra takes, and it keeps later changes to the
            // caller's list out of the intent.
            if (recipients != null) {
                intent.putParcelableArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(recipients));
            }
            return this;
        }

        public MessageComposerIntentBuilder setSendEnabled(boolean enabled) { return put("EXTRA_SEND_ENABLED", enabled); }
        /**
         * true switches the target to the sharing screen; false only writes the flag and leaves
         * whatever class an earlier call set.
         */
        public MessageComposerIntentBuilder setShareable(boolean shareable) {
            if (shareable) {
                intent.setClass(context, ProfileSharingActivity.class);
            }
            return put("EXTRA_SHAREABLE", shareable);
        }
        public MessageComposerIntentBuilder setSessionId(int sessionId) { return put("EXTRA_SESSION_ID", sessionId); }
        public MessageComposerIntentBuilder setNoteGuid(String guid) { return put("EXTRA_NOTE_GUID", guid); }
        /**
         * Writes the notebook guid key, the same key setNotebookGuid uses, so whichever of the two
         * is called later wins.
         */
        public MessageComposerIntentBuilder setNoteLinkedNoteGuid(String guid) { return put("EXTRA_NOTEBOOK_GUID", guid); }
        public MessageComposerIntentBuilder setNotebookGuid(String guid) { return put("EXTRA_NOTEBOOK_GUID", guid); }
        public MessageComposerIntentBuilder setAttachmentGuid(String guid) { return put("EXTRA_ATTACHMENT_GUID", guid); }
        /**
         * setGuid and setAttachmentGuid write different keys; build copies only this one's value
         * for a linked notebook.
         */
        public MessageComposerIntentBuilder setGuid(String guid) { return put("ExtraAttachmentGuid", guid); }
        public MessageComposerIntentBuilder setAttachmentType(int type) { return put("ExtraAttachmentType", type); }
        public MessageComposerIntentBuilder setContextType(int type) { return put("EXTRA_CONTEXT_TYPE", type); }
        public MessageComposerIntentBuilder setThreadName(String name) { return put("EXTRA_THREAD_NAME", name); }
        public MessageComposerIntentBuilder setSenderName(String name) { return put("EXTRA_TITLE", name); }
        public MessageComposerIntentBuilder setTitle(String title) { return put("ExtraAttachmentTitle", title); }
        /**
         * These three setters share EXTRA_IS_LINKED, which build reads; EXTRA_LINKED_FLAG and
         * EXTRA_LINKED_THREAD are separate keys that build does not read.
         */
        public MessageComposerIntentBuilder setIsLinkedNote(boolean linked) { return put("EXTRA_IS_LINKED", linked); }
        public MessageComposerIntentBuilder setLinkedNotebook(boolean linked) { return put("EXTRA_IS_LINKED", linked); }
        public MessageComposerIntentBuilder setLinked(boolean linked) { return put("EXTRA_IS_LINKED", linked); }
        public MessageComposerIntentBuilder setLinkedFlag(boolean linked) { return put("EXTRA_LINKED_FLAG", linked); }
        public MessageComposerIntentBuilder setLinkedThread(boolean linked) { return put("EXTRA_LINKED_THREAD", linked); }
        public MessageComposerIntentBuilder setBusinessNote(boolean business) { return put("EXTRA_IS_BUSINESS", business); }
        public MessageComposerIntentBuilder setBusiness(boolean business) { return put("EXTRA_IS_BUSINESS", business); }
        public MessageComposerIntentBuilder setRestrictToActiveColleagues(boolean restrict) { return put("EXTRA_RESTRICT_TO_ACTIVE_COLLEAGUES", restrict); }
        public MessageComposerIntentBuilder setRestricted(boolean restricted) { return put("EXTRA_RESTRICTED", restricted); }
        public MessageComposerIntentBuilder setAllowLinkedNotebook(boolean allow) { return put("EXTRA_ALLOW_LINKED_NOTEBOOK", allow); }
        public MessageComposerIntentBuilder setMaxContactCount(int count) { return put("EXTRA_MAX_CONTACT_COUNT", count); }
        public MessageComposerIntentBuilder setIsPremium(boolean premium) { return put("EXTRA_IS_PREMIUM", premium); }
        /**
         * Writes the same EXTRA_IS_SHARED key as setSharedNote but leaves the target class alone.
         */
        public MessageComposerIntentBuilder setIsByGroupShareable(boolean shareable) { return put("EXTRA_IS_SHARED", shareable); }
        public MessageComposerIntentBuilder setTryAttachPdf(boolean tryPdf) { return put("EXTRA_TRY_ATTACH_PDF", tryPdf); }
        public MessageComposerIntentBuilder setSharing(boolean sharing) {
            if (sharing) {
                intent.setClass(context, ProfileSharingActivity.class);
            }
            return put("EXTRA_SHARING", sharing);
        }
        public MessageComposerIntentBuilder setSharedNote(boolean shared) {
            // Unlike setSharing and setShareable, this switches to the sharing screen whatever the
            // value, so setSharedNote(false) still opens it.
            intent.setClass(context, ProfileSharingActivity.class);
            return put("EXTRA_IS_SHARED", shared);
        }
        public MessageComposerIntentBuilder setSpaceNote(boolean space) { return put("EXTRA_IS_SPACE_NOTE", space); }
        public MessageComposerIntentBuilder setFromNotebook(boolean fromNotebook) { return put("EXTRA_FROM_NOTEBOOK", fromNotebook); }
        public MessageComposerIntentBuilder setFromSharing(boolean fromSharing) { return put("EXTRA_FROM_SHARING", fromSharing); }
        public MessageComposerIntentBuilder setEditable(boolean editable) { return put("EXTRA_EDITABLE", editable); }
        public MessageComposerIntentBuilder setSourceId(int sourceId) { return put("EXTRA_SOURCE_ID", sourceId); }
        public MessageComposerIntentBuilder setNewChat(boolean newChat) { return put("EXTRA_NEW_CHAT", newChat); }
        public MessageComposerIntentBuilder setThreadId(long threadId) { return put("EXTRA_THREAD_ID", threadId); }
        public MessageComposerIntentBuilder setShowInfo(boolean showInfo) { return put("EXTRA_SHOW_INFO", showInfo); }
        /**
         * The request code goes under FRAGMENT_ID as an Integer.
         */
        public MessageComposerIntentBuilder setRequestCode(int requestCode) { return put("FRAGMENT_ID", requestCode); }

        public MessageComposerIntent build() {
            // The sharing screen reads a linked notebook's guid under the link's name.
            if (intent.getBooleanExtra("EXTRA_IS_LINKED", false)) {
                // The flag and the guid are read at build time, so setter order does not matter:
                // setLinked(true) then setGuid("g") stores "g" under the linked key. Without
                // setGuid, a null string is stored there.
                intent.putExtra("ExtraAttachmentLinkedNBGuid", intent.getStringExtra("ExtraAttachmentGuid"));
            }
            return intent;
        }
    }
}
