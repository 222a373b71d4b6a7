/*
 * Answers CardManager and CustomCard for one kind of list card. updateStatus is called during
 * refreshes, wantToShow gates each build, the getters fill a CustomCard, and shown and dismissed
 * report what happened to the card.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.Account;

/**
 * Decides whether a list card shows, and supplies its texts, icon and buttons, or a card of its own.
 */
public interface CardProducer {
    String getBody(Context context, Account account, Cards.CardType type);

    String getHighlightableBodyText(Context context, Account account, Cards.CardType type);

    int getIcon(Context context, Account account, Cards.CardType type);

    String getTitle(Context context, Account account, Cards.CardType type);

    void updateStatus(CardManager cardManager, Account account, Cards.Identifier type, Context context);

    boolean wantToShow(Context context, Account account, Cards.CardType type);

    Card.Action getCardActions(Activity activity, Account account, Cards.CardType type);

    /**
     * If this returns null, CardManager builds a CustomCard from the getters; if it throws, the
     * build returns no card.
     */
    Card getCustomCard(Activity activity, Account account, Cards.CardType type) throws Exception;

    void shown(Context context, Account account, Cards.CardType type);

    void dismissed(Context context, Account account, Cards.CardType type, boolean skip);
}
