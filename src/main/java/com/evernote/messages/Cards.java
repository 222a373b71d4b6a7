package com.evernote.messages;

import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.messages.promo.PromotionCardProducer;
import com.evernote.messages.promo.TSDProducer;
import com.obnevio.lightnote.R;

/**
 * The cards, popups and notifications the app can show, each with the producer that decides when
 * it shows and what it says, and the states CardManager keeps for them.
 */
public final class Cards {

    private static final AccountMessages ACCOUNT_MESSAGES = new AccountMessages();
    private static final ChurnReductionProducer CHURN_REDUCTION = new ChurnReductionProducer();

    private Cards() {
    }

    /** What CardManager keeps a state, a shown count and a last shown time for. */
    public interface Identifier {
        String name();

        /** The producer that decides about this card, popup or notification; null for none. */
        Object getProducer();

        Category getCategory();
    }

    public enum State {
        NOT_SHOWN, SHOWING, SHOWN, DISMISSED, USER_DISMISSED, COMPLETE, BLOCKED, FORCE_SHOWN
    }

    public enum Category {
        ACCOUNT, CHURN_REDUCTION, PROMOTION, UPSELL, MESSAGING
    }

    /** Cards shown in lists and the dialogs shown through showCard. */
    public enum CardType implements Identifier {
        ACTIVATE_BUNDLE_DEAL(Category.PROMOTION, ACCOUNT_MESSAGES, 3),
        NEAR_QUOTA_BASIC(Category.ACCOUNT, ACCOUNT_MESSAGES, 3),
        NEAR_QUOTA_PLUS(Category.ACCOUNT, ACCOUNT_MESSAGES, 3),
        NEAR_QUOTA_PREMIUM(Category.ACCOUNT, ACCOUNT_MESSAGES, 3),
        QUOTA_REACHED_BASIC(Category.ACCOUNT, ACCOUNT_MESSAGES, 3),
        QUOTA_REACHED_PLUS(Category.ACCOUNT, ACCOUNT_MESSAGES, 3),
        CROSSGRADE_TUTORIAL(Category.ACCOUNT, ACCOUNT_MESSAGES, 1),
        TUTORIAL_PIN_LOCK(Category.ACCOUNT, ACCOUNT_MESSAGES, 2),
        UPDATE_TO_LATEST(Category.ACCOUNT, ACCOUNT_MESSAGES, 1),
        QUICK_NOTE_NOTIFICATION_CARD(Category.ACCOUNT, ACCOUNT_MESSAGES, 1),
        SET_PASSWORD(Category.ACCOUNT, ACCOUNT_MESSAGES, 1),
        FREE_TRIALS(Category.PROMOTION, null, 1),
        HVA_SERIES(Category.PROMOTION, null, 1),
        PLUS_ABOUT_TO_EXPIRE(Category.CHURN_REDUCTION, ACCOUNT_MESSAGES, 1),
        PLUS_EXPIRED(Category.CHURN_REDUCTION, ACCOUNT_MESSAGES, 1),
        PREMIUM_ABOUT_TO_EXPIRE(Category.CHURN_REDUCTION, ACCOUNT_MESSAGES, 1),
        PREMIUM_EXPIRED(Category.CHURN_REDUCTION, ACCOUNT_MESSAGES, 1),
        PRO_ABOUT_TO_EXPIRE(Category.CHURN_REDUCTION, ACCOUNT_MESSAGES, 1),
        PRO_EXPIRED(Category.CHURN_REDUCTION, ACCOUNT_MESSAGES, 1),
        SHARE_NOTEBOOK_INVITE(Category.MESSAGING, ACCOUNT_MESSAGES, 1),
        SHARE_NOTEBOOK(Category.MESSAGING, ACCOUNT_MESSAGES, 1),
        SHARE_BUSINESS_NOTEBOOK(Category.MESSAGING, ACCOUNT_MESSAGES, 1),
        PUBLISH_BUSINESS_NOTEBOOK(Category.MESSAGING, ACCOUNT_MESSAGES, 1),
        NEW_CHAT_MESSAGE(Category.MESSAGING, null, 1),
        MESSAGE_SEND_PENDING(Category.MESSAGING, null, 1),
        MESSAGE_SEND_FAIL(Category.MESSAGING, null, 1),
        PROMOTION_CARD(Category.PROMOTION, new PromotionCardProducer(), 1),
        PROMO_PAGE(Category.PROMOTION, null, 1),
        SEARCH_ATTACHMENTS_EDUCATION(Category.UPSELL, null, 1),
        SEARCH_ATTACHMENTS_UPSELL(Category.UPSELL, null, 1),
        QUOTA_UPSELL(Category.UPSELL, new UpsellDialogActivity.QuotaUpsellDialogProducer(), 1),
        SEARCH_UPSELL(Category.UPSELL, new UpsellDialogActivity.SearchUpsellDialogProducer(), 1),
        TIER_SELECTION_DIALOG(Category.UPSELL, new TSDProducer(), 1);

        public final int icon;
        public final int maxCount;
        public final String id;
        private final Category category;
        private final Object producer;

        CardType(Category category, Object producer, int maxCount) {
            this.category = category;
            this.producer = producer;
            this.icon = R.drawable.ic_card;
            this.maxCount = maxCount;
            this.id = name().toLowerCase(java.util.Locale.US);
        }

        @Override
        public Object getProducer() {
            return producer;
        }

        @Override
        public Category getCategory() {
            return category;
        }
    }

    /** System notifications about a subscription that is running out or has run out. */
    public enum ChurnType implements Identifier {
        PRO_EXPIRING, PRO_EXPIRED, PREMIUM_EXPIRING, PREMIUM_EXPIRED, PLUS_EXPIRING, PLUS_EXPIRED;

        @Override
        public Object getProducer() {
            return CHURN_REDUCTION;
        }

        @Override
        public Category getCategory() {
            return Category.CHURN_REDUCTION;
        }
    }

    /** Full-screen popups chosen by handleTrigger. */
    public enum PopupType implements Identifier {
        CHURN_REDUCTION;

        /** Handed to a popup producer when it shows its dialog. */
        public interface Action {
        }

        @Override
        public Object getProducer() {
            return Cards.CHURN_REDUCTION;
        }

        @Override
        public Category getCategory() {
            return Category.CHURN_REDUCTION;
        }
    }

    /** Dialogs whose last showing is only recorded. */
    public enum Setting implements Identifier {
        APP_UPDATE_DIALOG;

        @Override
        public Object getProducer() {
            return null;
        }

        @Override
        public Category getCategory() {
            return Category.ACCOUNT;
        }
    }
}
