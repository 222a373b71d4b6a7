package com.evernote.messages;

import android.content.Context;

import com.evernote.client.Account;

/**
 * Decides whether a full-screen popup shows at a given moment, and shows it.
 */
public interface PopupProducer {

    /** The moment at which popups are offered. */
    enum Trigger {
        ACTIVITY_RESULT, MAIN_ACTIVITY, FROM_WIDGET, FROM_DEEP_LINK, FROM_NOTIFICATIONS, NOTE_DONE, BEFORE_FLE, AFTER_FLE, OTHER
    }

    boolean showDialog(Context context, Account account, Cards.PopupType.Action action);

    boolean wantToShow(Context context, Account account, Trigger trigger);

    void updateStatus(CardManager cardManager, Account account, Cards.Identifier identifier, Context context);
}
