/*
 * Supplies a promotion card while the account registry holds a promotion URL and pid. The card
 * shows the promotion image; its close button dismisses it, and tapping the image opens the
 * promotion through a known deep link or a web page. The pid, URLs, image names and tracking label
 * are read from AccountRegistry each time they are needed. The static shouldShown flag records
 * whether the latest attempt produced a card. The instance field isCardTypeMini, set when a card
 * is built, picks which analytics event names are sent.
 */
package com.evernote.messages.promo;

import app.log.AppLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.AppPrefs;
import com.evernote.client.Account;
import com.evernote.client.AccountRegistry;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.Card;
import com.evernote.messages.CardManager;
import com.evernote.messages.CardProducer;
import com.evernote.messages.Cards;
import com.evernote.messages.CustomCard;
import com.evernote.ui.WebActivity;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;
import com.obnevio.utils.DarkModeKt;

import deeplink.DeepLinkHelper;

public class PromotionCardProducer implements CardProducer {
    public static final String PROMOTION_CARD_CN = "promotion_card_cn";
    protected static final AppLogger LOGGER = AppLogger.forClass(PromotionCardProducer.class);
    /**
     * Static and shared by every instance: set true when a card is built, and false when the URL
     * is empty, when the pid is 0, or when the card is dismissed.
     */
    public static boolean shouldShown = false;
    /**
     * True when the image is more than 3.5 times as wide as it is high; it selects the "_mini"
     * analytics event names.
     */
    private boolean isCardTypeMini;

    // Image file names encode their size as <width>_<height>
    private String[] widthAndHeight(String imageUrl) throws RuntimeException {
        // Takes the last path segment, drops everything from its first dot, and splits the rest on
        // underscores, so ".../640_160.png" gives ["640", "160"]. A name without an underscore
        // gives one element, so reading index 1 throws; both callers catch that.
        String[] split = imageUrl.split("/");
        return split[split.length - 1].split("\\.")[0].split("_");
    }

    /**
     * Stores the current pid in PROMOTION_PID and among the clicked ids, and blocks the card as well as dismissing it.
     */
    public void dismissPromotionCard(Account account) {
        CardManager.getInstance().setDismissed(account, Cards.CardType.PROMOTION_CARD, true);
        CardManager.getInstance().setState(Cards.CardType.PROMOTION_CARD, Cards.State.BLOCKED, false);
        AppPrefs.PROMOTION_PID.set(AccountRegistry.getInstance().getPid());
        // The refresh skips the pids held here, so a dismissed card stays away.
        java.util.Set<String> dismissed = new java.util.HashSet<>(AppPrefs.promoClickedIds.value());
        dismissed.add(String.valueOf(AccountRegistry.getInstance().getPid()));
        AppPrefs.promoClickedIds.set(dismissed);
        shouldShown = false;
    }

    /**
     * Does nothing here; the card's own close button calls dismissPromotionCard instead.
     */
    @Override
    public void dismissed(Context context, Account account, Cards.CardType cardType, boolean skip) {
    }

    /**
     * The custom card's createView supplies all the content, and this callback and the title,
     * text, action and icon callbacks below return null or 0.
     */
    @Override
    public String getBody(Context context, Account account, Cards.CardType cardType) {
        return null;
    }

    @Override
    public Card.Action getCardActions(Activity activity, Account account, Cards.CardType cardType) {
        return null;
    }

    /**
     * Returns null for accounts not eligible for upsell, for other card types, and when the
     * registry URL is null or empty. Otherwise it builds a PromotionCard, whose constructor can
     * set shouldShown back to false when the pid is 0.
     */
    @Override
    public Card getCustomCard(Activity activity, Account account, Cards.CardType cardType) throws Exception {
        if (!account.getInfo().isUpsellEligible()) {
            return null;
        }
        if (cardType != Cards.CardType.PROMOTION_CARD) {
            return null;
        }
        if (TextUtils.isEmpty(AccountRegistry.getInstance().getUrl())) {
            shouldShown = false;
            return null;
        }
        shouldShown = true;
        return new PromotionCard(activity, account, cardType);
    }

    @Override
    public String getHighlightableBodyText(Context context, Account account, Cards.CardType cardType) {
        return null;
    }

    @Override
    public int getIcon(Context context, Account account, Cards.CardType cardType) {
        return 0;
    }

    @Override
    public String getTitle(Context context, Account account, Cards.CardType cardType) {
        return null;
    }

    @Override
    public void shown(Context context, Account account, Cards.CardType cardType) {
    }

    @Override
    public void updateStatus(CardManager cardManager, Account account, Cards.Identifier identifier, Context context) {
    }

    /**
     * Wants the card for any non-null account whose registry URL is non-null, even if that URL is
     * empty; getCustomCard rejects the empty case later.
     */
    @Override
    public boolean wantToShow(Context context, Account account, Cards.CardType cardType) {
        LOGGER.info("PROMOTION wantToShow", null);
        boolean hasUrl = false;
        if (account == null) {
            return false;
        }
        if (AccountRegistry.getInstance().getUrl() != null) {
            hasUrl = true;
        }
        return hasUrl;
    }

    /**
     * Card view for the current promotion. The constructor sets the mini flag and sends a show
     * event, and createView builds the image and its click handlers.
     */
    private class PromotionCard extends CustomCard {
        private Context context;

        public PromotionCard(Activity activity, Account account, Cards.CardType cardType) throws Exception {
            super(activity, account, cardType);
            PromotionCardProducer.LOGGER.info("PROMOTION produce", null);
            EvernoteService.getSessionForAccount(account);
            // A pid of 0 means no promotion. The card object is still built, but shouldShown is
            // cleared, no show event is sent, and the mini flag keeps its previous value.
            if (AccountRegistry.getInstance().getPid() == 0) {
                PromotionCardProducer.shouldShown = false;
                return;
            }
            PromotionCardProducer.shouldShown = true;
            PromotionCardProducer.LOGGER.info("PromotionCard produce successfully", null);
            PromotionCardProducer.LOGGER.info("Promotion pid is " + AccountRegistry.getInstance().getPid(), null);
            try {
                String[] dimensions = PromotionCardProducer.this.widthAndHeight(AccountRegistry.getInstance().getImageUrl());
                // For example, a 700_150 image gives 700/150 ≈ 4.67, which is above 3.5, so the
                // card is mini; 640_320 gives 2.0, so it is not. A malformed name makes parseInt
                // or the index throw, and the flag falls back to false.
                PromotionCardProducer.this.isCardTypeMini = (((float) Integer.parseInt(dimensions[0])) * 1.0f) / ((float) Integer.parseInt(dimensions[1])) > 3.5f;
            } catch (RuntimeException e) {
                PromotionCardProducer.this.isCardTypeMini = false;
            }
            AnalyticsTracker.trackCardEvent("perk_card", PromotionCardProducer.this.isCardTypeMini ? "show_perk_card_mini" : "show_perk_card", AccountRegistry.getInstance().getTrackingLabel(), null);
        }

        @Override
        public View createView(Context context, AppAccountInfo appAccountInfo, ViewGroup viewGroup) {
            // Keeps the base card's context for the click listeners and Glide calls; the context
            // parameter is used only for inflating the layout and for the corner radius.
            this.context = super.context;
            View inflate = View.inflate(context, R.layout.promotion_card_layout, null);
            try {
                // The app logo is loaded first, and the later Glide load into the same view
                // replaces it with the promotion image.
                Glide.with(this.context).asDrawable().load(R.drawable.icon_logo_splash).into((ImageView) inflate.findViewById(R.id.promotion_main_image));
                // Corners are rounded by 10 dp, converted to pixels for this display.
                RequestOptions bitmapTransform = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dpToPx(context, 10.0f)));
                String imageUrl = AccountRegistry.getInstance().getImageUrl();
                String darkImageUrl = AccountRegistry.getInstance().getDarkImageUrl();
                // In dark mode the dark image is used only when its URL is non-empty.
                if (DarkModeKt.isDarkMode() && !TextUtils.isEmpty(darkImageUrl)) {
                    imageUrl = darkImageUrl;
                }
                ImageView imageView = (ImageView) inflate.findViewById(R.id.promotion_main_image);
                try {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                    String[] dimensions = PromotionCardProducer.this.widthAndHeight(imageUrl);
                    // Sets the view's aspect ratio from the file name, so "640_160" becomes
                    // "640:160". On failure the layout keeps its ratio and the image still loads.
                    layoutParams.dimensionRatio = dimensions[0] + ":" + dimensions[1];
                    imageView.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Glide.with(this.context).asDrawable().load(Uri.parse(imageUrl)).apply(bitmapTransform).into((ImageView) inflate.findViewById(R.id.promotion_main_image));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            inflate.findViewById(R.id.promotion_card_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing dismisses and blocks the card before the close event is reported.
                    PromotionCardProducer.this.dismissPromotionCard(appAccountInfo.getAccount());
                    AnalyticsTracker.trackCardEvent("perk_card", PromotionCardProducer.this.isCardTypeMini ? "close_perk_card_mini" : "close_perk_card", AccountRegistry.getInstance().getTrackingLabel(), null);
                }
            });
            inflate.findViewById(R.id.promotion_main_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PromotionCardProducer.LOGGER.info("PROMOTION CARD is clicked and url is " + AccountRegistry.getInstance().getUrl(), null);
                    AnalyticsTracker.trackCardEvent("perk_card", PromotionCardProducer.this.isCardTypeMini ? "click_perk_card_mini" : "click_btn_perk_card", AccountRegistry.getInstance().getTrackingLabel(), null);
                    // With a null URL, a tap only reports the click.
                    if (AccountRegistry.getInstance().getUrl() != null) {
                        Intent intent = null;
                        String url = AccountRegistry.getInstance().getUrl();
                        // Known deep links open inside the app; any other URL opens in a promo web
                        // page carrying the tracking label.
                        if (DeepLinkHelper.isKnownDeepLink(url)) {
                            intent = DeepLinkHelper.getIntentForDeepLink(appAccountInfo.getAccount(), PromotionCard.this.context, url);
                        } else {
                            Context context = PromotionCard.this.context;
                            intent = WebActivity.createPromoIntent(context, Uri.parse(AccountRegistry.getInstance().getUrl()), AccountRegistry.getInstance().getTrackingLabel());
                        }
                        // The card is dismissed whenever a URL exists, even when no intent could
                        // be built.
                        PromotionCardProducer.this.dismissPromotionCard(appAccountInfo.getAccount());
                        if (intent != null) {
                            // NEW_TASK lets the intent start from a context that is not an
                            // activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PromotionCard.this.context.startActivity(intent);
                            return;
                        }
                        PromotionCardProducer.LOGGER.info("PromotionMainImageClick - deep link branch returned a null intent", null);
                    }
                }
            });
            return inflate;
        }
    }
}
