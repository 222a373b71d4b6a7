/*
 * A background thread that checks an account for pending and failed outgoing messages and shows a
 * notification card for each kind that has unnotified messages. The work runs while holding
 * MultiUseReceiver.LOCK, so it does not overlap with other code that takes that lock.
 */
package com.evernote.util;

import com.evernote.client.Account;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.messaging.FailedMessageChecker;
import com.evernote.messaging.PendingMessageChecker;

class MessageSendNotifier extends Thread {
  final Account account;

  /**
   * The receiver argument is not stored.
   */
  MessageSendNotifier(MultiUseReceiver receiver, Account account) {
    this.account = account;
  }

  @Override
  public void run() {
    synchronized(MultiUseReceiver.LOCK) {
      // 检查是否发送了任何消息，并且发送完成未通知。
      if (PendingMessageChecker.notificationEnabled) {
        // The check runs whether or not notifications are enabled. Only showing the card depends
        // on the flag.
        PendingMessageChecker.check(this.account);
        if (PendingMessageChecker.hasUnnotifiedMessages) {
          try {
            // A failure is logged and swallowed, so the failed-message check below still runs.
            CardManager.getInstance().showNotification(this.account, Cards.CardType.MESSAGE_SEND_PENDING);
          } catch (Exception e) {
            MultiUseReceiver.LOGGER.info("Failed to show notification:" + Cards.CardType.MESSAGE_SEND_PENDING.name() + "-" + e.toString(), null);
          }
        }
      } else {
        PendingMessageChecker.check(this.account);
      }

      // 检查是否有发送失败且未通知的消息。
      if (FailedMessageChecker.notificationEnabled) {
        FailedMessageChecker.check(this.account);
        if (FailedMessageChecker.hasUnnotifiedMessages) {
          try {
            CardManager.getInstance().showNotification(this.account, Cards.CardType.MESSAGE_SEND_FAIL);
          } catch (Exception e) {
            MultiUseReceiver.LOGGER.info("Failed to show notification:" + Cards.CardType.MESSAGE_SEND_FAIL.name() + "-" + e.toString(), null);
          }
        }
      } else {
        FailedMessageChecker.check(this.account);
      }

    }
  }
}
