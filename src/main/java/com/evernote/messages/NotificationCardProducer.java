package com.evernote.messages;

import android.app.Notification;
import android.content.Context;

import com.evernote.client.Account;

/**
 * Decides whether a system notification shows, builds it, and answers a tap on it.
 */
public interface NotificationCardProducer {
    Notification buildNotification(Context context, Account account, Cards.ChurnType type);

    void contentTapped(Context context, Account account, Cards.ChurnType type);

    boolean wantToShow(Context context, Account account, Cards.ChurnType type);

    void updateStatus(CardManager cardManager, Account account, Cards.Identifier identifier, Context context);
}
