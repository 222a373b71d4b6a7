package com.evernote.messages;

import com.evernote.client.Account;

/**
 * The first-launch card stacks. This version of the app ships none but the free-trials card, so
 * every use-case stack counts as done.
 */
public final class InspirationalCards {

    private InspirationalCards() {
    }

    public static void hideFreeTrialsCard(Account account) {
        CardManager.getInstance().setState(Cards.CardType.FREE_TRIALS, Cards.State.COMPLETE);
    }

    public static boolean areUseCaseCardStacksDone() {
        return true;
    }
}
