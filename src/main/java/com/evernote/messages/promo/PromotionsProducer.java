package com.evernote.messages.promo;

import android.content.Context;
import android.content.Intent;

import com.evernote.client.Account;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.messages.PopupProducer;

/**
 * A popup whose eligibility comes from the server: updateStatus asks it (subclasses return how
 * long the answer holds, or a negative value), wantToShowInternal prepares the intent that
 * showDialog then starts once.
 */
public abstract class PromotionsProducer implements PopupProducer {

    /** Told about the popup that was shown. */
    public interface Callback {
    }

    protected final String mName;
    protected Intent mIntent;
    protected Callback mCallback;

    protected PromotionsProducer(String name) {
        mName = name;
    }

    public abstract boolean shouldUpdateFromBackgroundTask();

    protected abstract long updateStatus(Context context, Account account);

    public abstract boolean wantToShowInternal(Context context, Account account, Trigger trigger, boolean forceOverride);

    @Override
    public boolean wantToShow(Context context, Account account, Trigger trigger) {
        return account != null && wantToShowInternal(context, account, trigger, false);
    }

    @Override
    public boolean showDialog(Context context, Account account, Cards.PopupType.Action action) {
        if (mIntent == null) {
            return false;
        }
        context.startActivity(mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        mIntent = null;
        return true;
    }

    @Override
    public void updateStatus(CardManager cardManager, Account account, Cards.Identifier identifier, Context context) {
        if (account != null && shouldUpdateFromBackgroundTask()) {
            updateStatus(context, account);
        }
    }
}
