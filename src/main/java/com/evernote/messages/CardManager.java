/*
 * Keeps each card's, popup's and notification's state, shown count, last shown time and show flag
 * in one preferences file, under keys made from the identifier's name plus a suffix. Writes go
 * through one shared pending editor that commit() applies, so several puts can land together;
 * every method that touches it locks the instance. refreshMessages asks each producer to update
 * its status. handleTrigger, showNotification and buildCard check the stored state and the
 * producer's wish before showing, and then record the showing with markShown; showCard records a
 * showing without those checks.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.Global;

import app.log.AppLogger;

/**
 * Keeps, per card, popup and notification, its state, how often and when it was last shown and
 * whether its producer wants it shown, in one preferences file; and asks the producers when to
 * show them.
 */
public class CardManager {

    protected static final AppLogger log = AppLogger.forClass(CardManager.class);
    private static final String PREFS = "CardManager";
    private static CardManager sInstance;

    private final SharedPreferences prefs;
    /**
     * Collects puts until commit() and is null when nothing is waiting. All writers share it, so
     * it is only touched under the instance lock.
     */
    private SharedPreferences.Editor pending;

    /** A screen that shows a card and rebuilds it when the card changes. */
    public interface MessageListener {
        void refreshCard();

        int getCardFlags();
    }

    protected CardManager(Context context) {
        prefs = AppPreferences.getPreferences(context, PREFS);
    }

    public static synchronized CardManager getInstance() {
        if (sInstance == null) {
            sInstance = new CardManager(Evernote.getAppContext());
        }
        return sInstance;
    }

    public synchronized Cards.State getState(Cards.Identifier id) {
        try {
            // An unset key reads as NOT_SHOWN. A stored name that matches no State constant makes
            // valueOf throw IllegalArgumentException, which also falls back to NOT_SHOWN.
            return Cards.State.valueOf(prefs.getString(id.name() + "_state", Cards.State.NOT_SHOWN.name()));
        } catch (IllegalArgumentException e) {
            return Cards.State.NOT_SHOWN;
        }
    }

    public void setState(Cards.Identifier id, Cards.State state) {
        setState(id, state, true);
    }

    /** Records the state; with commitNow the change is written at once, else at the next commit(). */
    public synchronized void setState(Cards.Identifier id, Cards.State state, boolean commitNow) {
        editor().putString(id.name() + "_state", state.name());
        if (commitNow) {
            commit();
        }
    }

    public synchronized void setCategoryStatus(Cards.Category category, Cards.State state) {
        for (Cards.Identifier id : allIdentifiers()) {
            if (id.getCategory() == category) {
                // Puts each matching identifier's state without committing, so the single commit
                // afterwards writes them all in one apply.
                setState(id, state, false);
            }
        }
        commit();
    }

    public synchronized void commit() {
        if (pending != null) {
            // apply() writes in the background; clearing pending makes the next editor() call
            // start a fresh editor.
            pending.apply();
            pending = null;
        }
    }

    public synchronized int getShownCount(Cards.Identifier id) {
        return prefs.getInt(id.name() + "_count", 0);
    }

    public synchronized long getLastShownTime(Cards.Identifier id) {
        return prefs.getLong(id.name() + "_time", 0L);
    }

    /** Records a showing: the count, the time and the SHOWN state. */
    public synchronized void markShown(Cards.Identifier id) {
        // A first showing turns the default count of 0 into 1 and stores the current time in
        // milliseconds.
        editor().putInt(id.name() + "_count", getShownCount(id) + 1)
                .putLong(id.name() + "_time", System.currentTimeMillis())
                .putString(id.name() + "_state", Cards.State.SHOWN.name());
        commit();
    }

    /** Whether a producer's last status update wants the card shown. */
    public static void setShouldShow(Cards.Identifier id, boolean shouldShow) {
        CardManager manager = getInstance();
        // The method is static, so it locks the singleton explicitly to share the pending editor
        // with the synchronized methods.
        synchronized (manager) {
            manager.editor().putBoolean(id.name() + "_show", shouldShow);
            manager.commit();
        }
    }

    public synchronized boolean shouldShow(Cards.Identifier id) {
        // Defaults to true, so a card no producer has reported on counts as wanted.
        return prefs.getBoolean(id.name() + "_show", true);
    }

    /** A card is dismissed; skip leaves the dismissal untracked. */
    public void setDismissed(Account account, Cards.CardType type, boolean skip) {
        // The state is committed before the producer is told, so DISMISSED is stored even if the
        // producer's handler throws.
        setState(type, Cards.State.DISMISSED, true);
        if (type.getProducer() instanceof CardProducer) {
            ((CardProducer) type.getProducer()).dismissed(Evernote.getAppContext(), account, type, skip);
        }
    }

    /** Whether the state allows a card or popup to show again. */
    public boolean isAvailable(Cards.Identifier id) {
        Cards.State state = getState(id);
        // NOT_SHOWN and FORCE_SHOWN are always available, and SHOWN only while the show flag is
        // true; SHOWING, DISMISSED, USER_DISMISSED, COMPLETE and BLOCKED never are.
        return state == Cards.State.FORCE_SHOWN || state == Cards.State.NOT_SHOWN
                || state == Cards.State.SHOWN && shouldShow(id);
    }

    /**
     * Lets every producer update the status of its cards; without force at most once a minute, and
     * on a worker thread unless wait is set.
     */
    public void refreshMessages(boolean force, boolean wait) {
        final Account account = Global.accountManager().getAccount();
        final Context context = Evernote.getAppContext();
        long now = System.currentTimeMillis();
        // With the last refresh at t, an unforced call at t+30000 ms returns early and one at
        // t+60000 runs. Without an account nothing refreshes, even when forced.
        if (account == null || !force && now - prefs.getLong("last_refresh", 0L) < 60_000L) {
            return;
        }
        synchronized (this) {
            // The time is stored before any producer runs, so a second call during a slow refresh
            // is throttled too.
            editor().putLong("last_refresh", now);
            commit();
        }
        Runnable refresh = () -> {
            for (Cards.Identifier id : allIdentifiers()) {
                // Each producer runs in its own try block; one that throws is logged and the loop
                // moves on to the next identifier.
                try {
                    Object producer = id.getProducer();
                    if (producer instanceof CardProducer) {
                        ((CardProducer) producer).updateStatus(this, account, id, context);
                    } else if (producer instanceof PopupProducer) {
                        ((PopupProducer) producer).updateStatus(this, account, id, context);
                    } else if (producer instanceof NotificationCardProducer) {
                        ((NotificationCardProducer) producer).updateStatus(this, account, id, context);
                    }
                } catch (Exception e) {
                    log.logError("refreshMessages - " + id.name() + " failed", e);
                }
            }
        };
        if (wait) {
            refresh.run();
        } else {
            // Without wait the updates run on a new thread, and this method returns before any
            // producer finishes.
            new Thread(refresh, "CardManager-refresh").start();
        }
    }

    /** Offers the popups at a moment; the first that wants to show is shown. */
    public boolean handleTrigger(Context context, Account account, PopupProducer.Trigger trigger) {
        if (account == null || context == null) {
            return false;
        }
        // List order sets priority: card types first, then popup types, then churn types, each in
        // declaration order.
        for (Cards.Identifier id : allIdentifiers()) {
            if (id.getProducer() instanceof PopupProducer && isAvailable(id)) {
                PopupProducer producer = (PopupProducer) id.getProducer();
                // showDialog is only called once wantToShow agrees, and markShown only when the
                // dialog actually showed.
                if (producer.wantToShow(context, account, trigger) && producer.showDialog(context, account, null)) {
                    markShown(id);
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows one popup now, without asking its producer. */
    public boolean showCard(Context context, Account account, Cards.Identifier id, PopupProducer.Trigger trigger) {
        // Unlike handleTrigger, this checks neither the stored state nor wantToShow.
        if (!(id.getProducer() instanceof PopupProducer)) {
            return false;
        }
        boolean shown = ((PopupProducer) id.getProducer()).showDialog(context, account, null);
        if (shown) {
            markShown(id);
        }
        return shown;
    }

    /** Posts a notification when its producer wants it shown. */
    public void showNotification(Account account, Cards.Identifier id) {
        Context context = Evernote.getAppContext();
        // The identifier must be a ChurnType because its ordinal becomes the notification id
        // below.
        if (!(id.getProducer() instanceof NotificationCardProducer) || !(id instanceof Cards.ChurnType)) {
            log.logDebug("showNotification - no notification producer for " + id.name(), null);
            return;
        }
        NotificationCardProducer producer = (NotificationCardProducer) id.getProducer();
        Cards.ChurnType type = (Cards.ChurnType) id;
        if (!isAvailable(id) || !producer.wantToShow(context, account, type)) {
            return;
        }
        Notification notification = producer.buildNotification(context, account, type);
        if (notification != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The tag and ordinal together identify the notification, so posting the same churn
            // type again replaces the earlier one.
            manager.notify(PREFS, type.ordinal(), notification);
            markShown(id);
        }
    }

    /**
     * The card's view when its producer wants it shown, else null. A button that finishes the card
     * lets the listener rebuild.
     */
    public ViewGroup buildCard(Activity activity, Account account, final MessageListener listener, final Cards.CardType type) {
        // The show flag also blocks NOT_SHOWN and FORCE_SHOWN cards whose producer last reported
        // no; isAvailable alone checks the flag only for SHOWN.
        if (!(type.getProducer() instanceof CardProducer) || !isAvailable(type) || !shouldShow(type)) {
            return null;
        }
        CardProducer producer = (CardProducer) type.getProducer();
        if (!producer.wantToShow(activity, account, type)) {
            return null;
        }
        try {
            Card card = producer.getCustomCard(activity, account, type);
            // A producer that returns null gets the standard card built from its texts, icon and
            // buttons.
            if (card == null) {
                card = new CustomCard(activity, account, type);
            }
            if (card instanceof CustomCard && listener != null) {
                ((CustomCard) card).onDone = listener::refreshCard;
            }
            View view = card.createView(activity, account.getInfo(), null);
            // A card is counted only on its first build after being in another state, so
            // rebuilding a shown card does not raise its count or tell the producer again.
            if (getState(type) != Cards.State.SHOWN) {
                markShown(type);
                producer.shown(activity, account, type);
            }
            return (ViewGroup) view;
        } catch (Exception e) {
            // Any failure while building, including a producer exception, returns null so the
            // screen shows no card.
            log.logError("buildCard - " + type.name() + " failed", e);
            return null;
        }
    }

    private SharedPreferences.Editor editor() {
        if (pending == null) {
            pending = prefs.edit();
        }
        return pending;
    }

    private static java.util.List<Cards.Identifier> allIdentifiers() {
        java.util.List<Cards.Identifier> ids = new java.util.ArrayList<>();
        // Builds a fresh list on each call. Setting identifiers are left out, so refreshes and
        // triggers never reach them.
        java.util.Collections.addAll(ids, Cards.CardType.values());
        java.util.Collections.addAll(ids, Cards.PopupType.values());
        java.util.Collections.addAll(ids, Cards.ChurnType.values());
        return ids;
    }
}
