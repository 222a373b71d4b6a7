package com.evernote.messaging;

import app.log.AppLogger;
import messagetype.MessageAttachmentType;
import space.link.LinkUtils;

/**
 * Opens a notebook shared in a chat, off the main thread; its guid leaves the opener's set of
 * notebooks being opened when done, so a failed open can be tried again.
 */
public class NotebookOpenThread extends Thread {
    private static final AppLogger LOG = AppLogger.forClass(NotebookOpenThread.class);

    private final MessageThreadAdapter.AttachmentOpener opener;
    private final LinkUtils.SingleNoteShare share;
    private final long messageThreadId;

    public NotebookOpenThread(MessageThreadAdapter.AttachmentOpener opener, LinkUtils.SingleNoteShare share, long messageThreadId) {
        this.opener = opener;
        this.share = share;
        this.messageThreadId = messageThreadId;
    }

    @Override
    public void run() {
        try {
            RotationServiceConnector notebook = new RotationServiceConnector(share.noteGuid, null, MessageAttachmentType.NOTEBOOK,
                    0L, share.userId, null, null, null, messageThreadId, share.noteStoreUrl, share.shardId);
            if (!opener.getAccount().getMessageUtil().viewSharedNotebook(opener.getFragment(), opener.getHandler(), notebook, messageThreadId)) {
                LOG.logError("Couldn't view notebook", null);
            }
        } finally {
            opener.getOpeningGuids().remove(share.noteGuid);
        }
    }
}
