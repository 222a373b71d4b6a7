/*
 * Puts update-URL banners back into the promotion list, at the indices they were removed from,
 * once the update check succeeds. It then signals completion whether the check succeeded or not.
 */
package app.promotion;

import android.util.SparseArray;

import app.api.PromotionBanner;

import com.evernote.util.AppUpdateUtils;

import java.util.List;

class ReinsertListener implements AppUpdateUtils.Listener {

    final SparseArray removedCards;

    final List promotions;

    final PromotionManager.Callback callback;

    ReinsertListener(SparseArray removedCards, List promotions, PromotionManager.Callback callback) {
        this.removedCards = removedCards;
        this.promotions = promotions;
        this.callback = callback;
    }

    @Override
    public void onError() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onChecked(boolean success) {
        if (success && removedCards != null && promotions != null) {
            // SparseArray keys iterate in ascending order, so lower positions are restored first
            // and later ones land correctly. For example, [A, B] with removed {1: U1, 3: U2}
            // becomes [A, U1, B] and then [A, U1, B, U2]; a key beyond the current size is
            // skipped.
            for (int index = 0; index < removedCards.size(); index++) {
                int key = removedCards.keyAt(index);
                if (key >= 0 && key <= promotions.size()) {
                    PromotionBanner card = (PromotionBanner) removedCards.valueAt(index);
                    if (card != null) {
                        promotions.add(key, card);
                    }
                }
            }
        }
        if (callback != null) {
            callback.onComplete();
        }
    }
}
