/*
 * Shows a full-screen prompt telling a Plus, Premium or Pro subscriber how many days remain on
 * their subscription, with buttons to renew, explore tiers or dismiss. onCreate picks colours,
 * title and button text from the service level in the launch intent and the days left on the
 * account, then obtains a billing fragment, finishing at once if none exists. If the account's
 * current SKU is null or invalid, it is replaced by the tier's yearly SKU. The renew button waits
 * for the billing fragment's first price event before launching the yearly payment flow;
 * mDisposable, mAlreadyClicked and onStop work together so that at most one such wait is live. The
 * offer code, analytics category and card type are all derived from the same service level.
 */
package com.evernote.billing;

import app.note.ServiceLevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.evernote.AppPrefs;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global;
import com.evernote.util.OfferCodeHelper;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableDoOnLifecycle;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

import io.reactivex.Observable;

import app.log.AppLogger;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import term.TermUtil;
import paymentflow.PaymentResultListener;
import component.ComponentRegistry;

public class RenewExpiringActivity extends BetterFragmentActivity {

  protected static final AppLogger LOGGER = AppLogger.forClass(RenewExpiredActivity.class);
  /**
   * Intent extra holding the integer value of the ServiceLevel; onCreate reads it back and uses
   * PREMIUM when it is absent.
   */
  public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";
  /**
   * Drives every tier-dependent branch; any value other than PLUS or PREMIUM takes the Pro branch.
   */
  protected ServiceLevel mServiceLevel;
  protected View mRoot;
  private View mHeroImageFrame;
  private TextView mTitle;
  private TextView mContent;
  private TextView mExplore;
  private TextView mRenewButton;
  private TextView mNotNowButton;

  /**
   * Set in onCreate; when it comes back null the activity finishes before any click listener is
   * attached.
   */
  protected BillingFragmentInterface mBillingFragment;
  private PluralFormatter mPlurr;
  /**
   * SKU bought by the old payment path and reported by trackRenew.
   */
  protected String mCurrentSku;

  /**
   * Holds the current price-event subscription; created in onCreate, replaced on each renew click,
   * and disposed in onStop.
   */
  private Disposable mDisposable;
  protected Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Set when a renew tap starts waiting for prices and cleared once payment launches or that wait
   * is disposed, so repeated taps do not queue several payment launches.
   */
  protected boolean mAlreadyClicked;

  /**
   * Returns null for a null or BASIC level, so callers must check; otherwise the intent carries
   * the level's integer value and the account.
   */
  public static Intent getLaunchIntent(ServiceLevel serviceLevel, Account account) {
    if (serviceLevel == null || serviceLevel == ServiceLevel.BASIC) {
      return null;
    }
    Intent intent = new Intent(Evernote.getAppContext(), RenewExpiringActivity.class)
        .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
    Global.accountManager().addAccountToIntent(intent, account);
    return intent;
  }

  @Override
  public boolean isPinLockable() {
    return true;
  }

  /**
   * The FORCE_RENEW_EXPIRING flag makes this return false so the screen can appear again;
   * otherwise it reads the preference written by setAlreadyShownFlag, which defaults to false.
   */
  public static boolean alreadyShown() {
    if (AppPrefs.Flags.FORCE_RENEW_EXPIRING.isEnabled()) return false;

    return AppPreferences.getBoolean("RENEW_EXPIRING_ACTIVITY_SHOWN", false);
  }

  public static void setAlreadyShownFlag(boolean shown) {
    AppPreferences.getPreferences(Evernote.getAppContext()).edit().putBoolean("RENEW_EXPIRING_ACTIVITY_SHOWN", shown).apply();
  }

  @Override
  protected void onCreate(Bundle bundle) {

    // Formatter used to build the "expires in N days" titles, with the "N" placeholder replaced by
    // the day count.
    mPlurr = ComponentRegistry.INSTANCE.get(this, PluralFormatterProvider.class).getPluralFormatter();

    super.onCreate(bundle);
    setContentView(R.layout.renew_expiring);
    mRoot = findViewById(R.id.root);
    mHeroImageFrame = findViewById(R.id.hero_image_frame);
    mTitle = findViewById(R.id.title);
    mContent = findViewById(R.id.content);
    mExplore = findViewById(R.id.explore);
    mRenewButton = findViewById(R.id.renew);
    mNotNowButton = findViewById(R.id.not_now);

    mServiceLevel = ServiceLevel.findByValue(
        getIntent().getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));

    // Days left picks the title: a positive count uses the plural string, so 3 becomes N=3; zero
    // uses the "expires today" string; a negative count shows the expired title and logs a
    // warning.
    int daysLeft = ChurnReductionProducer.daysLeftOfSubscription(getAccount());
    // Only Plus gets the blue background, hero drawable and button colours; Premium and Pro keep
    // the layout defaults.
    if (mServiceLevel == ServiceLevel.PLUS) {
      mRoot.setBackgroundResource(R.color.plus_tier_blue);
      mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);
      if (daysLeft > 0) {
        mTitle.setText(mPlurr.format(R.string.plural_plus_expire_in_n_days_title,
            "N", Integer.toString(daysLeft)));
      } else if (daysLeft == 0) {
        mTitle.setText(R.string.plus_expires_today);
      } else {
        mTitle.setText(R.string.your_plus_subscription_has_expired);
        LOGGER.logWarn("Expiring days value for plus subscription is negative. Show fallback", null);
      }
      mContent.setText(R.string.plus_expire_in_7_days_content);
      mRenewButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
      mRenewButton.setText(R.string.renew_expiring_renew_plus);
      mNotNowButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
    } else if (mServiceLevel == ServiceLevel.PREMIUM) {
      if (daysLeft > 0) {
        mTitle.setText(mPlurr.format(R.string.plural_premium_expire_in_n_days_title,
            "N", Integer.toString(daysLeft)));
      } else if (daysLeft == 0) {
        mTitle.setText(R.string.premium_expires_today);
      } else {
        mTitle.setText(R.string.your_premium_subscription_has_expired);
        LOGGER.logWarn("Expiring days value for premium subscription is negative. Show fallback", null);
      }
      mContent.setText(R.string.premium_expire_in_7_days_content);
      mRenewButton.setText(R.string.renew_expiring_renew_premium);
    } else {
      if (daysLeft > 0) {
        mTitle.setText(mPlurr.format(R.string.plural_pro_expire_in_n_days_title,
            "N", Integer.toString(daysLeft)));
      } else if (daysLeft == 0) {
        mTitle.setText(R.string.pro_expires_today);
      } else {
        mTitle.setText(R.string.your_pro_subscription_has_expired);
        LOGGER.logWarn("Expiring days value for professional subscription is negative. Show fallback", null);
      }
      mContent.setText(R.string.pro_expire_in_7_days_content);
      mRenewButton.setText(R.string.renew_expiring_renew_pro);
    }

    // The tier's offer code is passed in; a null fragment means no billing provider, so the
    // activity finishes and returns before any listener is set up.
    mBillingFragment = BillingUtil.getBillingFragment(this, bundle, getAccount(), getOfferCode(mServiceLevel));
    if (mBillingFragment == null) {
      finish();
      LOGGER.logWarn("No billing provider found! Finishing activity", null);
      return;
    }

    // The first price map only disposes this subscription; until that happens, onStop or a renew
    // tap can cancel it through mDisposable.
    mDisposable = mBillingFragment.observePriceEvents()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Map<String, Price>>() {
          @Override
          public void accept(Map<String, Price> priceMap) throws Exception {
            disposeDisposable();
          }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());

    mCurrentSku = getAccount().getInfo().getCurrentSku();

    // Fallback SKU by tier, for example PLUS gives plus_1year, so purchaseItem and trackRenew
    // always have a SKU.
    if (mCurrentSku == null || !TermUtil.isValidSku(mCurrentSku)) {
      if (mServiceLevel == ServiceLevel.PLUS) {
        mCurrentSku = "plus_1year";
      } else if (mServiceLevel == ServiceLevel.PREMIUM) {
        mCurrentSku = "premium_1year";
      } else {
        mCurrentSku = "pro_one_1year";
      }
      LOGGER.logError("Current sku is null! This shouldn't happen.", null);
    }

    mRenewButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Account account = getAccount();
        // Accounts on external payment skip the billing fragment and the mAlreadyClicked guard,
        // and open the payment intent on every tap.
        if (account.getInfo().shouldUseExternalPayment()) {
          startActivity(
              DisplayUtil.createPaymentIntent(getAccount(), RenewExpiringActivity.this, mServiceLevel,
                  getOfferCode(mServiceLevel)));
          return;
        }
        if (mBillingFragment == null) {
          return;
        }
        if (!mAlreadyClicked) {
          mAlreadyClicked = true;
          // The tier's offer code is stored globally before the payment flow starts.
          OfferCodeHelper.setOfferCode(getOfferCode(mServiceLevel));
          // Drops the onCreate subscription, or an earlier one, so that mDisposable holds only the
          // subscription created below.
          disposeDisposable();
          Observable<Map<String, Price>> priceEvents = mBillingFragment.observePriceEvents()
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread());
          // allow another click once the subscription is disposed
          Action onDispose = new Action() {
            @Override
            public void run() throws Exception {
              mAlreadyClicked = false;
            }
          };
          Objects.requireNonNull(priceEvents);
          Consumer onSubscribe = Functions.emptyConsumer();
          // The lifecycle wrapper runs onDispose when this subscription is disposed, for example
          // by onStop while prices are still pending, which re-enables the button; requireNonNull
          // fails fast on a null stream.
          mDisposable = RxJavaPlugins.onAssembly(new ObservableDoOnLifecycle<>(priceEvents, onSubscribe, onDispose))
              .subscribe(new Consumer<Map<String, Price>>() {
                @Override
                public void accept(Map<String, Price> priceMap) throws Exception {
                  // The payment launcher receives only a weak reference to this activity.
                  WeakReference<Activity> activityWeakReference = new WeakReference<>(
                      RenewExpiringActivity.this);
                  PaymentActivity.launchYearlyPayment(
                      activityWeakReference,
                      mServiceLevel,
                      getOfferCode(mServiceLevel),
                      getAccount().getInfo(),
                      new PaymentResultListener() {
                        @Override
                        public void oldPayment() {
                          // The old payment path buys mCurrentSku through the billing fragment,
                          // with this activity as host.
                          mBillingFragment.purchaseItem(mCurrentSku, RenewExpiringActivity.this);
                        }

                        @Override
                        public void newPayment() {}
                      });
                  // Clearing the flag and disposing after the first price map means a later tap
                  // starts a fresh wait instead of being ignored.
                  mAlreadyClicked = false;
                  disposeDisposable();
                }
              }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());

          // Recorded at tap time, before any prices arrive.
          trackRenew();
        }
      }
    });

    mExplore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        trackFullFeatureSetLink();
        // Opens the tier carousel with the same level and offer code.
        startActivity(TierCarouselActivity.createIntent(getAccount(), RenewExpiringActivity.this, true,
            mServiceLevel, getOfferCode(mServiceLevel)));
      }
    });

    // During onCreate the root usually has no height yet, so this first pass uses the display
    // height.
    setupLayoutBasedOnScreenSize();

    mNotNowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Marks the matching about-to-expire card as dismissed: PLUS maps to PLUS_ABOUT_TO_EXPIRE,
        // PREMIUM to PREMIUM_ABOUT_TO_EXPIRE and anything else to PRO_ABOUT_TO_EXPIRE.
        CardManager.getInstance()
            .setDismissed(getAccount(), mServiceLevel == ServiceLevel.PLUS ? Cards.CardType.PLUS_ABOUT_TO_EXPIRE :
                mServiceLevel == ServiceLevel.PREMIUM ? Cards.CardType.PREMIUM_ABOUT_TO_EXPIRE :
                    Cards.CardType.PRO_ABOUT_TO_EXPIRE, false);
        RenewExpiringActivity.this.finish();
        trackNotNow();
      }
    });

    // Runs on every creation, recreations included, so alreadyShown returns true afterwards unless
    // the force flag is set.
    setAlreadyShownFlag(true);

    // A null bundle means a fresh start, so the page view is not counted again after state
    // restore.
    if (bundle == null) {
      com.evernote.client.tracker.AnalyticsTracker.trackPageView(
          mServiceLevel == ServiceLevel.PLUS ? "/churn/plus/expiring" :
              mServiceLevel == ServiceLevel.PREMIUM ? "/churn/premium/expiring" :
                  "/churn/pro/expiring");
    }
  }

  @Override
  public Dialog buildDialog(int type) {
    // Delegates to the billing fragment, which onCreate has already made non-null unless the
    // activity finished.
    return mBillingFragment.buildDialog(type);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Billing flows started by the fragment get their results through this forwarding.
    if (mBillingFragment != null) {
      mBillingFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Only a finishing activity resets the churn-reduction category to NOT_SHOWN; a plain
    // backgrounding does not.
    if (this.isFinishing()) {
      // update the card status
      CardManager.getInstance().setCategoryStatus(Cards.Category.CHURN_REDUCTION, Cards.State.NOT_SHOWN);
    }
    // Disposing on every stop also fires the renew wrapper's onDispose, which resets
    // mAlreadyClicked.
    disposeDisposable();
  }

  /**
   * Nulls the field after disposing, so repeated calls from the price callbacks, clicks and onStop
   * are harmless.
   */
  @MainThread
  private void disposeDisposable() {
    if (mDisposable != null) {
      mDisposable.dispose();
      mDisposable = null;
    }
  }

  /**
   * Any level other than PLUS or PREMIUM, null included, gets the Pro offer code.
   */
  public static String getOfferCode(ServiceLevel serviceLevel) {
    if (serviceLevel == ServiceLevel.PLUS) {
      return "ctxt_plusChurn_modal_expiring";
    } else if (serviceLevel == ServiceLevel.PREMIUM) {
      return "ctxt_premiumChurn_modal_expiring";
    } else {
      return "ctxt_proChurn_modal_expiring";
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Waits for the next layout pass so that mRoot has its new height; the listener removes itself
    // and runs once.
    ViewUtil.addGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        ViewUtil.removeGlobalLayoutListener(mRoot);
        setupLayoutBasedOnScreenSize();
      }
    });
  }

  /**
   * Uses the root's height in dp once it is laid out, or else the display height. Above 440 dp the
   * hero frame gets its dimen height and top margin; otherwise it collapses to zero height and
   * zero top margin, so a 400 dp root hides the hero image.
   */
  protected void setupLayoutBasedOnScreenSize() {
    int dp;
    if (mRoot != null && mRoot.getHeight() > 0) {
      dp = NetworkUtils.pxToDp(mRoot.getHeight());
    } else {
      DisplayMetrics displayMetrics = NetworkUtils.getDisplayMetrics();
      dp = NetworkUtils.pxToDp(displayMetrics.heightPixels);
    }

    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();
    if (dp > SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
      layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
      layoutParams.setMargins(layoutParams.leftMargin, getResources().getDimensionPixelOffset(
          R.dimen.renew_activity_hero_image_margin_top),
          layoutParams.rightMargin, layoutParams.bottomMargin);
    } else {
      layoutParams.height = 0;
      layoutParams.setMargins(layoutParams.leftMargin, 0,
          layoutParams.rightMargin, layoutParams.bottomMargin);
    }
    mHeroImageFrame.requestLayout();
  }

  protected void trackFullFeatureSetLink() {
    // Explore-link clicks are sent as plain events, not conversions.
    trackEvent(
        mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" :
            mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium" :
                "clicked_pro", false);
  }

  protected void trackNotNow() {
    trackEvent("dismissed_upsell", false);
  }

  /**
   * Only the six listed SKUs are recorded as conversions, and any other SKU records nothing; the
   * fallbacks set in onCreate are always among them.
   */
  protected void trackRenew() {
    if ("plus_1year".equals(mCurrentSku)) {
      trackEvent("selected_plus_yr", true);
    } else if ("premium_1year".equals(mCurrentSku)) {
      trackEvent("selected_premium_yr", true);
    } else if ("pro_one_1year".equals(mCurrentSku)) {
      trackEvent("selected_pro_yr", true);
    } else if ("plus_1mon".equals(mCurrentSku)) {
      trackEvent("selected_plus_mo", true);
    } else if ("premium_1mon".equals(mCurrentSku)) {
      trackEvent("selected_premium_mo", true);
    } else if ("pro_one_1mon".equals(mCurrentSku)) {
      trackEvent("selected_pro_mo", true);
    }
  }

  /**
   * A true isTracking sends a conversion and false sends a plain event; both use the tier category
   * and offer code.
   */
  private void trackEvent(String name, boolean isTracking) {
    if (isTracking) {
      com.evernote.client.tracker.AnalyticsTracker.trackConversion(getGACategory(), name, getOfferCode(mServiceLevel));
    } else {
      com.evernote.client.tracker.AnalyticsTracker.trackEvent(getGACategory(), name, getOfferCode(mServiceLevel), null);
    }
  }

  /**
   * Analytics category per tier, with Pro as the default for any other level.
   */
  private String getGACategory() {
    if (mServiceLevel == ServiceLevel.PLUS) {
      return "upgrade_plus";
    } else if (mServiceLevel == ServiceLevel.PREMIUM) {
      return "upgrade_premium";
    }
    return "upgrade_pro";
  }

  @Override
  public String getGAName() {
    return "RenewExpiringActivity";
  }

  /**
   * Screen height in dp at or below which the hero image is hidden.
   */
  private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;
}
