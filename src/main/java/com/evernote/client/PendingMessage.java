package com.evernote.client;

import androidx.annotation.NonNull;

import messages.Attachment;
import messages.Message;

import messagesync.FailType;

import java.util.List;

/**
 * A {@link Message} that may be sent or unsent.
 * <p/>
 * The {@link #id} will be supplied when a message is stored in the
 * pending messages database.
 */
public class PendingMessage extends Message {
  /**
   * Row id in the pending messages database. It is separate from the message id copied through
   * setId, and toString prints both.
   */
  public long id;
  public int  sendAttemptCount;

  private FailType failType;

  /**
   * Construct a new instance with {@link FailType#NONE}.
   *
   * @param id The id in the pending messages database.
   * @param sendAttemptCount The number of attempts to send
   * @param msg The {@link Message} instance from which to copy message data.
   */
  public PendingMessage(Message msg, long id, int sendAttemptCount) {
    this(msg, id, sendAttemptCount, FailType.NONE);
  }

  /**
   * Construct a new instance with an existing {@link FailType}.
   *
   * @param id The id in the pending messages database.
   * @param sendAttemptCount The number of attempts to send
   * @param msg The {@link Message} instance from which to copy message data.
   * @param failType The FailType for the message.
   */
  public PendingMessage(Message msg, long id, int sendAttemptCount, @NonNull FailType failType) {
    super();

    // Copy the data members of msg into this.

    this.setId(msg.getId());
    // Only the fields copied here carry over from msg; a field added to Message needs its own
    // line.
    this.setSentAt(msg.getSentAt());
    this.setAttachments(msg.getAttachments());
    this.setBody(msg.getBody());
    this.setMessageThreadId(msg.getMessageThreadId());
    this.setSenderId(msg.getSenderId());
    this.setReshareMessage(msg.isReshareMessage());

    this.id               = id;
    this.sendAttemptCount = sendAttemptCount;
    this.failType         = failType;
  }

  /**
   * The message must be in the pending message queue
   * at least as long as
   * {@link com.evernote.client.MessageSyncService#PENDING_THRESHOLD_MS}.
   *
   * @return True if at least that long has passed since the message was sent.
   * @see com.evernote.client.MessageSyncService#PENDING_THRESHOLD_MS
   */
  public boolean isPending() {
    long now = System.currentTimeMillis();
    // Counts as pending once PENDING_THRESHOLD_MS has passed since sentAt. A sentAt in the future
    // gives a negative age and so false.
    return ((now - getSentAt()) >= MessageSyncService.PENDING_THRESHOLD_MS);
  }

  /**
   * The message has failed or exhausted all its send attempts.
   *
   * @return True if this message has a {@link #sendAttemptCount}
   * of 20 or more or if it has any failure type
   * other than {@link FailType#NONE}.
   */
  public boolean isPermFailed() {
    // Any fail type other than NONE is permanent regardless of the count. With NONE, the 20th
    // attempt makes it permanent.
    return (failType != FailType.NONE || (sendAttemptCount >= 20));
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    List<Attachment> atts = this.getAttachments();
    sb.append("PendingMessage outboundId=").append(this.id);
    sb.append(" {\n");
    sb.append("  messageId ").append(this.getId());
    // failType must not be null, or this throws.
    sb.append("  failType ").append(failType.name());
    sb.append(" body: ").append(this.getBody());
    // Prints null when the message has no attachment list.
    sb.append("\n  attachments: ").append(atts == null ? null : atts.size());
    if ((atts != null) && (atts.size() > 0)) {
      for (Attachment a : atts) {
        sb.append("    Attachment");
        sb.append(" title: ").append(a.getTitle());
        sb.append(" guid: ").append(a.getGuid());
        sb.append("\n");
        sb.append(" snippet: ").append(a.getSnippet());
        sb.append(" shardId: ").append(a.getShardId());
      }
    }

    return sb.toString();
  }

}
