package com.evernote.sharing;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.BlockedContact;
import com.evernote.messaging.MessagingDataSource;
import com.evernote.messaging.recipient.RecipientItem;

import java.util.ArrayList;
import java.util.List;

import app.recipients.UserProfileSuggester;
import messages.Attachment;

/**
 * Sends what the sharing screen shares to the people picked, as a work-chat message: what stops a
 * message (a {@link SendError}), what the sender is asked first (a {@link SendConfirmation}), and the
 * message kept for MessageSyncService to send. The suggester is accepted but not kept.
 */
public class AlipayCheckListener {
    /** The most people one message may go to. */
    public static final int MAX_RECIPIENTS = 49;

    /** A message ready to go, once the sender agrees to what a subclass asks. */
    public static class SendConfirmation {
        final List<RecipientItem> recipients;
        final String message;

        SendConfirmation(List<RecipientItem> recipients, String message) {
            this.recipients = recipients;
            this.message = message;
        }
    }

    /** Some recipients are outside the sender's business. */
    public static class ExternalUsersConfirmation extends SendConfirmation {
        private final List<String> namesOfExternalUsers;

        ExternalUsersConfirmation(SendConfirmation send, List<String> namesOfExternalUsers) {
            super(send.recipients, send.message);
            this.namesOfExternalUsers = namesOfExternalUsers;
        }

        public List<String> getNamesOfExternalUsers() {
            return namesOfExternalUsers;
        }
    }

    /** A recipient is blocked. */
    public static class BlockedContactConfirmation extends SendConfirmation {
        public final BlockedContact mBlockedContact;

        BlockedContactConfirmation(SendConfirmation send, BlockedContact blockedContact) {
            super(send.recipients, send.message);
            mBlockedContact = blockedContact;
        }
    }

    /** Some recipients can't open what is shared. */
    public static class MissingPermissionConfirmation extends SendConfirmation {
        private final List<String> names;

        MissingPermissionConfirmation(SendConfirmation send, List<String> names) {
            super(send.recipients, send.message);
            this.names = names;
        }

        public List<String> getRecipients() {
            return names;
        }
    }

    /** Why a message can't be sent. */
    public static class SendError {
    }

    public static class NoValidContactsError extends SendError {
    }

    public static class ChatWithSelfError extends SendError {
    }

    public static class TooManyContactsError extends SendError {
    }

    public static class MessageTooLongError extends SendError {
    }

    private final Account account;
    private final MessagingDataSource dataSource;

    public AlipayCheckListener(Account account, UserProfileSuggester suggester, MessagingDataSource dataSource) {
        this.account = account;
        this.dataSource = dataSource;
    }

    /** What stops the message, null when it may go. */
    @Nullable
    public SendError check(List<RecipientItem> recipients, String message, int maxLength) {
        if (recipients.isEmpty()) {
            return new NoValidContactsError();
        }
        if (recipients.size() > MAX_RECIPIENTS) {
            return new TooManyContactsError();
        }
        if (message.length() > maxLength) {
            return new MessageTooLongError();
        }
        String email = account.getInfo().getEmail();
        String userId = String.valueOf(account.getUserId());
        for (RecipientItem recipient : recipients) {
            if (userId.equals(recipient.mContactId) || email != null && email.equalsIgnoreCase(recipient.mContactId)) {
                return new ChatWithSelfError();
            }
        }
        return null;
    }

    /** The message to the recipients, with what the sender is to agree to first. */
    public SendConfirmation confirm(List<RecipientItem> recipients, String message) {
        SendConfirmation send = new SendConfirmation(new ArrayList<>(recipients), message);
        BlockedContact blocked = dataSource.findBlocked(recipients);
        return blocked != null ? new BlockedContactConfirmation(send, blocked) : send;
    }

    /** Keeps the message with the attachment and has MessageSyncService send it; returns its id. */
    public long send(SendConfirmation send, Attachment attachment, int privilege) {
        long id = dataSource.queueMessage(send.recipients, send.message, attachment, privilege);
        MessageSyncService.enqueueAction(account, MessageSyncService.SEND_MESSAGE_ACTION, null);
        return id;
    }
}
