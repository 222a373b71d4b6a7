/*
 * Handles the result of an app update check for a marketing card that points at an update. A
 * failed or unsuccessful check blocks the promotion card; a successful one forces the card shown
 * unless its pid was already clicked.
 */
package app.promotion;

import com.evernote.AppPrefs;
import com.evernote.client.Account;
import com.evernote.client.AccountRegistry;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.util.AppUpdateUtils;

class MarketingCardListener implements
        AppUpdateUtils.Listener {

    final Account account;

    MarketingCardListener(Account account) {
        this.account = account;
    }

    @Override
    public void onError() {
        PromotionManager.blockPromotionCard();
    }

    @Override
    public void onChecked(boolean success) {
        if (success) {
            if (account != null) {
                if (AppPrefs.promoClickedIds.value().contains(String.valueOf(AccountRegistry.getInstance().getPid()))) {
                    return;
                } else if (CardManager.getInstance().getState(Cards.CardType.PROMOTION_CARD) != Cards.State.FORCE_SHOWN) {
                    CardManager.getInstance().setState(Cards.CardType.PROMOTION_CARD, Cards.State.FORCE_SHOWN, false);
                    CardManager.getInstance().commit();
                }
            }
        } else {
            PromotionManager.blockPromotionCard();
        }
    }
}
