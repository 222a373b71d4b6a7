/*
 * Declares what a message-sending screen offers its presenter: the picked recipients, and
 * callbacks for a failed check, a needed confirmation, an error, a queued message or a sent
 * message.
 */
package com.evernote.sharing;

import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

import app.message.OutboundAttachment;
import app.message.OutboundMessage;
import errors.ErrorCode;

/**
 * The screen that sends what it shares to the people picked, driven by a {@link MessageSendPresenter}.
 */
public interface MessageSendView {
    /**
     * Read once for the send check and again for the confirmation.
     */
    List<RecipientItem> getRecipients();

    void onRecipientsAdded(List<RecipientItem> recipients);

    void onAdminStatusChanged(boolean isAdmin);

    void onCheckedChanged(boolean isChecked);

    boolean isViewAttached();

    void showSendConfirmation(AlipayCheckListener.SendConfirmation result);

    void showSendError(AlipayCheckListener.SendError error);

    void showServiceError(ErrorCode errorType);

    void showError(Exception e);

    void showOperationFailed();

    /**
     * Used instead of onMessageSent when the network was unreachable as the send began.
     */
    void onQueuedForSending(OutboundAttachment sharing);

    void onMessageSent(long id, OutboundMessage sharingResponse);
}
