package com.evernote.sharing;

import androidx.annotation.Nullable;

import com.evernote.client.MessageSyncService;
import com.evernote.ui.helper.NetworkUtils;

import java.util.Collections;

import app.log.AppLogger;
import app.message.OutboundMessage;
import app.presenter.BasePresenter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import messages.Attachment;

/**
 * Sends the note or notebook of the sharing screen to the people picked, with a message and the
 * privilege of the screen's picker: after the checks and what the sender agrees to, the message is
 * kept and goes out now, or once the device is online again.
 */
public class MessageSendPresenter extends BasePresenter<MessageSendView> {
    /** The longest message. */
    private static final int MAX_MESSAGE_LENGTH = 5000;

    /** The privilege the recipients get, a SharePrivilege ordinal: 2 full access, 1 modify, 0 read. */
    public int mPrivilegeLevel;

    private final AppLogger logger;
    private final AlipayCheckListener repository;
    private final MessageSyncService.AttachmentInfo attachment;
    private final NetworkUtils networkUtils;

    public MessageSendPresenter(AppLogger logger, AlipayCheckListener repository, MessageSyncService.AttachmentInfo attachment,
                                NetworkUtils networkUtils, @Nullable String linkedNotebookGuid) {
        this.logger = logger;
        this.repository = repository;
        this.attachment = attachment;
        this.networkUtils = networkUtils;
    }

    public int getMaxMessageLength() {
        return MAX_MESSAGE_LENGTH;
    }

    /** Sends the message to the screen's recipients, or tells what stops it or what to agree to. */
    public void sendMessage(String message) {
        MessageSendView view = getView();
        if (view == null) {
            return;
        }
        AlipayCheckListener.SendError error = repository.check(view.getRecipients(), message, MAX_MESSAGE_LENGTH);
        if (error != null) {
            view.showSendError(error);
            return;
        }
        AlipayCheckListener.SendConfirmation confirmation = repository.confirm(view.getRecipients(), message);
        if (confirmation.getClass() == AlipayCheckListener.SendConfirmation.class) {
            confirmSend(confirmation);
        } else {
            view.showSendConfirmation(confirmation);
        }
    }

    /** Sends a message the sender agreed to. */
    public void confirmSend(AlipayCheckListener.SendConfirmation confirmation) {
        final boolean offline = networkUtils.isNetworkUnreachable();
        Single.fromCallable(() -> repository.send(confirmation, attachment, mPrivilegeLevel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> {
                    MessageSendView view = getView();
                    if (view == null) {
                        return;
                    } else if (offline) {
                        view.onQueuedForSending(attachment);
                    } else {
                        OutboundMessage sent = new OutboundMessage();
                        sent.setAttachments(Collections.<Attachment>singletonList(attachment));
                        view.onMessageSent(id, sent);
                    }
                }, error -> {
                    logger.logError("confirmSend(): failed", error);
                    MessageSendView view = getView();
                    if (view != null) {
                        view.showError(error instanceof Exception ? (Exception) error : new Exception(error));
                    }
                });
    }
}
