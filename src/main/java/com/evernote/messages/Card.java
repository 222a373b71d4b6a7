package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;

/**
 * A card that CardManager shows in a list: its view, and the buttons or rows it offers.
 */
public abstract class Card {

    /** The buttons of a card; onAction returns true when the card is done and goes away. */
    public interface Action {
        int size();

        boolean onAction(int index);

        String getLabel(int index);
    }

    /** The rows of a card. */
    public interface ItemProvider {
        int size();

        String getItemText(int position);

        boolean isEnabled(int position);
    }

    /** Answers a card whose rows are choices; returns true when the card is done. */
    public interface Callback {
        boolean onItemSelected(int position);

        String getItemText(int position);
    }

    public abstract View createView(Context context, AppAccountInfo accountInfo, ViewGroup parent);
}
