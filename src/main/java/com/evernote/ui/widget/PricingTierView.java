/*
 * Draws a three-tier pricing map (basic, plus, premium) as stacked circles joined by line
 * segments, with labels, and lets the user tap a tier to select it. Each tier's state lives in the
 * tierStates bit array, indexed by service level value. drawTiers sets the deactivated bit on
 * every tier below the account's level, setSelectedLevel sets exactly one selected bit, and the
 * per-tier drawing step reads these bits to choose between updateTierColors, updateTierCircle and
 * a deactivated style. Taps go through clickListener, which checks the deactivated bit, updates
 * the states, calls refresh and then the TierSelectionListener. The display mode decides which
 * colours and shapes each step uses.
 */
package com.evernote.ui.widget;

import animation.AnimatorEndListener;
import app.sync.SyncHelper;
import app.log.AppLogger;
import app.note.ServiceLevel;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.font.FontFamily;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.ColorUtil;
import com.evernote.util.BackgroundRunner;
import com.obnevio.lightnote.util.DisplayUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

public class PricingTierView extends RelativeLayout {

    /**
     * Callbacks fired by clickListener once a tapped tier has passed the deactivated check, been
     * selected and the view refreshed; exactly one method is called for each accepted tap.
     */
    public interface TierSelectionListener {
        void onBasicSelected();

        void onPlusSelected();

        void onPremiumSelected();
    }

    /**
     * Bundle of one tier's views and colours, built by getTierViews so the drawing code can treat
     * the three tiers alike; the subway line fields stay null for the basic tier, which has no
     * line leading to it.
     */
    private class TierViews {
        /**
         * textColor is the full tier colour used for labels and rings; alphaColor is its
         * translucent variant, used for deactivated tiers and as the gradient start after an
         * active basic tier.
         */
        public int textColor;
        public int alphaColor;
        public View circleBottom;
        public View circleMiddle;
        public View circleTop;
        public TextView label;
        public ViewGroup container;
        public View subwayLineFirst;
        public View subwayLineSecond;
    }

    // Display modes
    private static final int DISPLAY_MODE_COLOR = 0;
    private static final int DISPLAY_MODE_TRANSPARENT_COLOR = 1;
    /**
     * NO_CIRCLE is set only by setNoCircleStyle; the constructor and setColorTheme choose between
     * the other two modes.
     */
    private static final int DISPLAY_MODE_NO_CIRCLE = 2;

    // Tier state bits
    private static final int TIER_STATE_UNSELECTED = 1;
    private static final int TIER_STATE_SELECTED = 2;
    /**
     * These bits are combined per tier: DEACTIVATED may sit alongside either UNSELECTED or
     * SELECTED, so a deactivated, unselected tier holds 4 | 1 = 5.
     */
    private static final int TIER_STATE_DEACTIVATED = 4;

    private static final AppLogger logger = new AppLogger("PricingTierView", null);
    private Context context;
    private AppAccountInfo accountInfo;

    private ViewGroup tiersCircleSection;
    public ViewGroup textSection;

    // Resources
    private int whiteColor;
    private int alphaWhiteColor;
    private int transparentColor;

    private int basicTextColor;
    private int basicAlphaColor;

    private int plusTextColor;
    private int plusAlphaColor;

    private int premiumTextColor;
    private int premiumAlphaColor;

    private int strokeWidth;
    private int activatedInnerBounds;

    private FontFamily regularTypeface = FontFamily.ROBOTO_REGULAR;
    private FontFamily mediumTypeface = FontFamily.ROBOTO_MEDIUM;

    // Views
    private ViewGroup rootView;

    private View basicCircleBottom;
    private View basicCircleMiddle;
    private View basicCircleTop;
    protected TextView basicText;
    protected ViewGroup basicContainer;

    private View plusCircleBottom;
    private View plusCircleMiddle;
    private View plusCircleTop;
    protected TextView plusText;
    protected ViewGroup plusContainer;

    private View premiumCircleBottom;
    private View premiumCircleMiddle;
    private View premiumCircleTop;
    protected TextView premiumText;
    protected ViewGroup premiumContainer;

    /**
     * Whether deactivated tiers can still be selected. Defaults to false.
     */
    protected boolean allowDisabledSelection = false;
    private boolean showCheckMark = true;

    private boolean typefaceEnabled;
    private DisplayMetrics displayMetrics;
    protected TierSelectionListener tierClickListener;
    /**
     * Holds the level last passed to drawTiers, which through refresh is the account's level, and
     * picks the tier that gets the check mark; the tapped tier is tracked separately by the
     * SELECTED bit in tierStates.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;

    private View subwayLinePlus1;
    private View subwayLinePlus2;
    private View subwayLinePremium1;
    private View subwayLinePremium2;
    private View plusTextContainer;
    private View plusLayout;

    /**
     * Tier state bits, indexed by service level value.
     */
    protected int[] tierStates = {0, TIER_STATE_UNSELECTED, TIER_STATE_UNSELECTED, TIER_STATE_UNSELECTED,
            TIER_STATE_UNSELECTED};

    private int displayMode;

    private boolean colorTheme;

    /**
     * When false in colour mode, the bottom and middle circles get transparent fills and no check
     * mark is drawn.
     */
    private boolean strokeStyleEnabled;

    public PricingTierView(Context context) {
        this(context, null);
    }

    public PricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PricingTierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ServiceLevel.PREMIUM.getValue();

        this.context = context;

        // Account info is picked up here only when the host is that preference activity and it has
        // an account; otherwise accountInfo stays null and refresh draws nothing until
        // setAccountInfo is called.
        if (context instanceof EvernotePreferenceActivity) {
            Account account = ((EvernotePreferenceActivity) context).getAccount();
            if (account != null) {
                accountInfo = account.info();
            }
        }

        // Load resources
        whiteColor = resolveColor(R.color.yxcommon_day_ffffff);
        alphaWhiteColor = resolveColor(R.color.white_alpha);
        transparentColor = resolveColor(R.color.transparent);

        basicTextColor = resolveColor(R.color.basic_tier_gray);
        basicAlphaColor = resolveColor(R.color.basic_tier_gray_alpha);

        plusTextColor = resolveColor(R.color.plus_tier_blue);
        plusAlphaColor = resolveColor(R.color.plus_tier_blue_alpha);

        premiumTextColor = resolveColor(R.color.premium_tier_green);
        premiumAlphaColor = resolveColor(R.color.premium_tier_green_alpha);

        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        activatedInnerBounds = context.getResources().getDimensionPixelOffset(R.dimen.pricing_activated_state_inner_bounds);

        displayMetrics = new DisplayMetrics();
        WindowManager wm = DisplayUtil.getWindowManager(context);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Inflate root view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so its root's own layout params are dropped;
        // the WRAP_CONTENT params passed to addView at the end take their place.
        rootView = (ViewGroup) inflater.inflate(R.layout.pricing_tiers_map, null);

        // Grab references to the circle views:
        tiersCircleSection = rootView.findViewById(R.id.tiers_circle_section);
        basicCircleBottom = rootView.findViewById(R.id.basic_circle_bottom);
        basicCircleMiddle = rootView.findViewById(R.id.basic_circle_middle);
        basicCircleTop = rootView.findViewById(R.id.basic_circle_top);
        basicText = rootView.findViewById(R.id.basic_text);
        basicContainer = rootView.findViewById(R.id.basic_container);

        plusCircleBottom = rootView.findViewById(R.id.plus_circle_bottom);
        plusCircleMiddle = rootView.findViewById(R.id.plus_circle_middle);
        plusCircleTop = rootView.findViewById(R.id.plus_circle_top);
        plusText = rootView.findViewById(R.id.plus_text);
        plusContainer = rootView.findViewById(R.id.plus_container);
        plusTextContainer = rootView.findViewById(R.id.plus_text_container);
        plusLayout = rootView.findViewById(R.id.plus_layout);

        premiumCircleBottom = rootView.findViewById(R.id.premium_circle_bottom);
        premiumCircleMiddle = rootView.findViewById(R.id.premium_circle_middle);
        premiumCircleTop = rootView.findViewById(R.id.premium_circle_top);
        premiumText = rootView.findViewById(R.id.premium_text);
        premiumContainer = rootView.findViewById(R.id.premium_container);

        textSection = rootView.findViewById(R.id.text_section);

        subwayLinePlus1 = rootView.findViewById(R.id.subway_line_plus1);
        subwayLinePlus2 = rootView.findViewById(R.id.subway_line_plus2);
        subwayLinePremium1 = rootView.findViewById(R.id.subway_line_premium1);
        subwayLinePremium2 = rootView.findViewById(R.id.subway_line_premium2);

        // Routes every tier container and label tap to clickListener; the field initializer has
        // already run by now, so the listener is non-null here.
        setOnClickListener(clickListener);

        // Attribute indices: 0 enables the medium/regular label typefaces, 1 the stroke style
        // (default true), and 2 the colour theme (default true), which picks colour mode over
        // transparent mode.
        final TypedArray ta = context.obtainStyledAttributes(attrs, SyncHelper.getCOLORTHEMEABLE_ATTRS());
        typefaceEnabled = ta.getBoolean(0, false);
        colorTheme = ta.getBoolean(2, true);
        strokeStyleEnabled = ta.getBoolean(1, true);
        displayMode = colorTheme ? DISPLAY_MODE_COLOR : DISPLAY_MODE_TRANSPARENT_COLOR;
        ta.recycle();

        // Must come after the attributes are read, because drawing depends on displayMode,
        // strokeStyleEnabled and typefaceEnabled.
        refresh();

        // Setup layout parameters:
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
    }

    /**
     * Maps a service level value to its tier's views and colours. A value that matches no tier
     * returns an object with null views and zero colours, and any caller that touches its circles
     * would then throw.
     */
    private TierViews getTierViews(int serviceLevel) {
        TierViews tierViews = new TierViews();

        if (serviceLevel == ServiceLevel.BASIC.getValue()) {
            ServiceLevel.BASIC.name();
            tierViews.textColor = basicTextColor;
            tierViews.alphaColor = basicAlphaColor;
            tierViews.circleBottom = basicCircleBottom;
            tierViews.circleMiddle = basicCircleMiddle;
            tierViews.circleTop = basicCircleTop;
            tierViews.label = basicText;
            tierViews.container = basicContainer;

        } else if (serviceLevel == ServiceLevel.PLUS.getValue()) {
            ServiceLevel.PLUS.name();
            tierViews.textColor = plusTextColor;
            tierViews.alphaColor = plusAlphaColor;
            tierViews.circleBottom = plusCircleBottom;
            tierViews.circleMiddle = plusCircleMiddle;
            tierViews.circleTop = plusCircleTop;
            tierViews.subwayLineFirst = subwayLinePlus1;
            tierViews.subwayLineSecond = subwayLinePlus2;
            tierViews.label = plusText;
            tierViews.container = plusContainer;

        } else if (serviceLevel == ServiceLevel.PREMIUM.getValue()) {
            ServiceLevel.PREMIUM.name();
            tierViews.textColor = premiumTextColor;
            tierViews.alphaColor = premiumAlphaColor;
            tierViews.circleBottom = premiumCircleBottom;
            tierViews.circleMiddle = premiumCircleMiddle;
            tierViews.circleTop = premiumCircleTop;
            tierViews.subwayLineFirst = subwayLinePremium1;
            tierViews.subwayLineSecond = subwayLinePremium2;
            tierViews.label = premiumText;
            tierViews.container = premiumContainer;
        }
        return tierViews;
    }


    /**
     * Draw the bottom and middle circles of a tier and, in color mode, the gradient
     * of the line leading to it.
     */
    private void updateTierColors(int serviceLevel, boolean disabled) {
        // The disabled flag matters only in transparent mode, where it sets alpha 0.54; colour
        // mode ignores it, and no-circle mode draws nothing here.
        TierViews tierViews = getTierViews(serviceLevel);

        switch (displayMode) {
            case DISPLAY_MODE_COLOR:
                // With stroke style, the bottom circle is solid white and the middle one a white
                // disc ringed in the tier colour; without it, both fills are transparent so only
                // the ring shows.
                if (strokeStyleEnabled) {
                    setColorAndStroke(tierViews.circleBottom, whiteColor, strokeWidth, whiteColor);
                    setColorAndStroke(tierViews.circleMiddle, whiteColor, strokeWidth, tierViews.textColor);
                } else {
                    setColorAndStroke(tierViews.circleBottom, transparentColor, strokeWidth, transparentColor);
                    setColorAndStroke(tierViews.circleMiddle, transparentColor, strokeWidth, tierViews.textColor);
                }
                tierViews.circleBottom.setVisibility(View.VISIBLE);
                tierViews.circleMiddle.setVisibility(View.VISIBLE);

                tierViews.label.setTextColor(tierViews.textColor);

                // Only plus and premium have lines. The line into a tier is split into two halves
                // whose gradients meet at a blended middle colour, so the two views read as one
                // fade from the previous tier's colour into this tier's colour.
                if (tierViews.subwayLineFirst != null && tierViews.subwayLineSecond != null) {
                    int endColor = tierViews.textColor;
                    float fadeMultiplier = .5f;
                    int startColor;

                    // Example: drawing plus while basic is deactivated starts from the basic
                    // disabled gradient colour with blend ratio 0.4; with basic active it starts
                    // from basic's translucent colour at 0.5. Premium always starts from plus's
                    // full text colour at 0.5.
                    if (serviceLevel-1 == ServiceLevel.BASIC.getValue()) {
                        if ((tierStates[serviceLevel-1] & TIER_STATE_DEACTIVATED) > 0) {
                            startColor = resolveColor(R.color.basic_tier_gray_disabled_gradient);
                            fadeMultiplier = .4f;
                        } else {
                            startColor = getTierViews(serviceLevel-1).alphaColor;
                        }
                    } else {
                        startColor = getTierViews(serviceLevel-1).textColor;
                    }
                    int middleColor = com.evernote.util.ColorUtil.blendColors(startColor, endColor, fadeMultiplier);

                    GradientDrawable gradientFirst = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, middleColor});
                    GradientDrawable gradientSecond = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{middleColor, endColor});

                    ViewUtil.setBackground(tierViews.subwayLineFirst, gradientFirst);
                    ViewUtil.setBackground(tierViews.subwayLineSecond, gradientSecond);
                }

                break;
            case DISPLAY_MODE_TRANSPARENT_COLOR:
                // Transparent bottom circle
                setColorAndStroke(tierViews.circleBottom, transparentColor, strokeWidth, transparentColor);
                // The middle circle is a white ring on a transparent fill.
                setColorAndStroke(tierViews.circleMiddle, transparentColor, strokeWidth, whiteColor);
                tierViews.circleBottom.setVisibility(View.VISIBLE);
                tierViews.circleMiddle.setVisibility(View.VISIBLE);

                // A dimmed tier here comes only from the path where disabled selection is allowed,
                // because that is the only place drawTiers passes the deactivated bit as the flag
                // in this mode.
                if (disabled) {
                    tierViews.circleBottom.setAlpha(0.54f);
                    tierViews.circleMiddle.setAlpha(0.54f);
                } else {
                    tierViews.circleBottom.setAlpha(1f);
                    tierViews.circleMiddle.setAlpha(1f);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Update the top circle, the color is always white.
     */
    private void updateTierCircle(int serviceLevel, boolean disabled) {
        TierViews tierViews = getTierViews(serviceLevel);

        updateTierColors(serviceLevel, disabled);

        int circleColor;

        // Only transparent mode adds a filled white top circle; in colour and no-circle modes this
        // method draws nothing beyond updateTierColors, and any check mark is added later by
        // drawTiers.
        switch(displayMode) {
            case DISPLAY_MODE_TRANSPARENT_COLOR:
                // The top circle always uses the white color.
                circleColor = whiteColor;

                GradientDrawable outerGradient = new GradientDrawable();
                outerGradient.setShape(GradientDrawable.OVAL);
                outerGradient.setColor(circleColor);
                ViewUtil.setBackground(tierViews.circleTop, outerGradient);
                tierViews.circleTop.setVisibility(View.VISIBLE);

                if (disabled) {
                    tierViews.circleTop.setAlpha(0.54f);
                } else {
                    tierViews.circleTop.setAlpha(1f);
                }
                break;
        }
    }

    /**
     * Fades one tier's top circle from 0 to 0.5 alpha over 750 ms after the given delay, then back
     * to 0 over another 750 ms. The circle is left visible but fully transparent, with its
     * background replaced by a white ringed disc, until a later drawTiers hides or redraws it.
     */
    private void animateTierCircle(final int serviceLevel, long delay) {
        final TierViews tierViews = getTierViews(serviceLevel);

        // Get rid of any previous animations:
        tierViews.circleTop.animate().cancel();

        // Make the animating view visible
        tierViews.circleTop.setVisibility(View.VISIBLE);

        // Set the white background on the top circle
        setColorAndStroke(tierViews.circleTop, whiteColor, strokeWidth, whiteColor);

        // Run an animation to fade in and out the top circle:
        tierViews.circleTop.setAlpha(0f);
        tierViews.circleTop.animate()
                .alpha(0.5f)
                .setDuration(750)
                .setStartDelay(delay)
                .setListener(new AnimatorEndListener() {

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The listener is cleared first so that the end of the fade-out does not
                        // start another fade-out; the start delay is reset so the fade-out begins
                        // at once.
                        tierViews.circleTop.animate()
                                .setListener(null)
                                .setStartDelay(0)
                                .alpha(0f)
                                .setDuration(750)
                                .start();
                    }
                }).start();

    }

    /**
     * Replaces the view's background with a new oval of the given fill and ring; each call
     * allocates a fresh drawable, so no two views share one through this method.
     */
    public static void setColorAndStroke(View view, int solidColor, int strokeThickness, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(solidColor);
        gradientDrawable.setStroke(strokeThickness, strokeColor);
        ViewUtil.setBackground(view, gradientDrawable);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceLevel clickedTier = null;
            if (v == basicContainer || v == basicText) {
                clickedTier = ServiceLevel.BASIC;
            } else if (v == plusContainer || v == plusText) {
                clickedTier = ServiceLevel.PLUS;
            } else if (v == premiumContainer || v == premiumText) {
                clickedTier = ServiceLevel.PREMIUM;
            } else {
                // No tier was clicked (something else that was clickable was clicked)
                return;
            }

            // Check that this tier is enabled, unless disabled tiers may be selected:
            if (allowDisabledSelection || (tierStates[clickedTier.getValue()] & TIER_STATE_DEACTIVATED) == 0) {
                // setSelectedLevel changes only the state bits. refresh redraws from the account's
                // level, so the check mark stays on the account's tier while the tapped tier gets
                // the selected styling. If accountInfo is null, the tap changes tierStates without
                // a redraw.
                setSelectedLevel(clickedTier);
                refresh();

                // Then check if we have a listener registered for view clicks and notify him of the click:
                if (tierClickListener != null) {
                    if (clickedTier == ServiceLevel.BASIC) {
                        tierClickListener.onBasicSelected();
                    } else if (clickedTier == ServiceLevel.PLUS) {
                        tierClickListener.onPlusSelected();
                    } else if (clickedTier == ServiceLevel.PREMIUM) {
                        tierClickListener.onPremiumSelected();
                    }
                }
            }
        }
    };

    /**
     * Redraws from the account's current service level; it does nothing in the layout editor or
     * before account info is available.
     */
    public void refresh() {
        if (isInEditMode()) {
            return;
        }

        if (accountInfo != null) {
            final ServiceLevel effectiveServiceLevel;
            effectiveServiceLevel = accountInfo.getServiceLevel();
            drawTiers(effectiveServiceLevel);
        }
    }

    /**
     * Applies the given level as the user's level: it sets the deactivated bits, the fonts and the
     * colours for the whole mode, then each tier's circles and the check mark. Selection bits are
     * not changed here; they come from setSelectedLevel.
     */
    public void drawTiers(ServiceLevel serviceLevel) {
        if (isInEditMode()) {
            return;
        }

        if (rootView == null) {
            logger.logWarn("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        selectedLevel = serviceLevel;

        // Service levels are ordered by value, so every tier below the given level is deactivated
        for (int i = ServiceLevel.BASIC.getValue(); i < selectedLevel.getValue(); i++) {
            // For a PREMIUM account, basic and plus get the deactivated bit and premium loses it;
            // for a BASIC account no tier is deactivated.
            tierStates[i] |= TIER_STATE_DEACTIVATED;
        }

        // Everything from the selected level onward is OK
        for (int i = selectedLevel.getValue(); i < tierStates.length; i++) {
            tierStates[i] &= ~TIER_STATE_DEACTIVATED;
        }

        // Setup the typefaces for the tier labels if the typeface is enabled.
        // i.e. The current selected tier uses the medium font, the others the regular one.
        if (typefaceEnabled) {
            TextView[] serviceTierLabels = {basicText, plusText, premiumText};
            for (int i = 0; i < serviceTierLabels.length; i++) {
                // Only a tier whose state is exactly SELECTED, with no deactivated bit, gets the
                // medium font. Labels are indexed from 0 while states are indexed by level value,
                // hence i + 1.
                if (tierStates[i + 1] == TIER_STATE_SELECTED) {
                    TextView tierLabel = serviceTierLabels[i];
                    tierLabel.setTypeface(mediumTypeface.getTypeface(getContext()));
                } else {
                    TextView tierLabel = serviceTierLabels[i];
                    tierLabel.setTypeface(regularTypeface.getTypeface(getContext()));
                }
            }
        }

        // Once the plus views are hidden here, nothing in this class makes them visible again.
        if (TiersNoPlusTest.disablePlusTier()) {
            plusLayout.setVisibility(GONE);
            plusTextContainer.setVisibility(GONE);
        }

        switch (displayMode) {
            case DISPLAY_MODE_TRANSPARENT_COLOR:
                // White labels and thin, translucent white lines between the tiers.
                basicText.setTextColor(whiteColor);
                plusText.setTextColor(whiteColor);
                premiumText.setTextColor(whiteColor);
                // The lines get the thin height and a translucent white fill; updateTierColors
                // draws no gradients in this mode, so these settings stay.
                int newHeight = context.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);
                subwayLinePlus1.getLayoutParams().height = newHeight;
                subwayLinePlus1.setBackgroundColor(alphaWhiteColor);
                subwayLinePlus2.getLayoutParams().height = newHeight;
                subwayLinePlus2.setBackgroundColor(alphaWhiteColor);

                subwayLinePremium1.getLayoutParams().height = newHeight;
                subwayLinePremium1.setBackgroundColor(alphaWhiteColor);
                subwayLinePremium2.getLayoutParams().height = newHeight;
                subwayLinePremium2.setBackgroundColor(alphaWhiteColor);
                break;
            case DISPLAY_MODE_COLOR:
                // Draw the text with the normal tier color:
                basicText.setTextColor(basicTextColor);
                plusText.setTextColor(plusTextColor);
                premiumText.setTextColor(premiumTextColor);
                break;
            // The later per-tier steps draw nothing in this mode, because each switch on
            // displayMode ignores it, so the gray labels set here remain. INVISIBLE keeps the
            // space of the circle section in the layout.
            case DISPLAY_MODE_NO_CIRCLE:
                setTextSectionColor();
                basicContainer.setVisibility(GONE);
                plusContainer.setVisibility(GONE);
                premiumContainer.setVisibility(GONE);
                tiersCircleSection.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        for (int level = ServiceLevel.BASIC.getValue(); level <= ServiceLevel.PREMIUM.getValue(); level++) {
            TierViews tierViews = getTierViews(level);

            // Every circle is hidden and the margins cleared first, so that styling from an
            // earlier draw, such as the check-mark margins on a tier that was current before, does
            // not carry over; the steps below show only what each state needs.
            tierViews.circleBottom.setVisibility(View.INVISIBLE);
            tierViews.circleMiddle.setVisibility(View.INVISIBLE);
            tierViews.circleTop.setVisibility(View.INVISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)tierViews.container.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);

            int tierState = tierStates[level];

            // If it is not possible to select disabled states then render the deactivated state separately.
            if (!allowDisabledSelection) {
                // The deactivated bit takes priority over the selected and unselected bits, so a
                // tapped deactivated tier still draws as deactivated.
                if ((tierState & TIER_STATE_DEACTIVATED) > 0) {
                    TierViews deactivatedTierViews = getTierViews(level);

                    switch (displayMode) {
                        case DISPLAY_MODE_COLOR:
                            // Draws the normal circles and line gradient first, then replaces the
                            // middle circle with a solid disc in the faded colour (a dedicated
                            // gray for basic) and a transparent ring three stroke widths thick,
                            // and gives the label the same colour.
                            updateTierColors(level, true);
                            if (level == ServiceLevel.BASIC.getValue()) {
                                int basicDisabledColor = resolveColor(R.color.basic_tier_gray_disabled);
                                setColorAndStroke(deactivatedTierViews.circleMiddle,
                                        basicDisabledColor, strokeWidth*3, transparentColor);
                                deactivatedTierViews.label.setTextColor(basicDisabledColor);
                            } else {
                                setColorAndStroke(deactivatedTierViews.circleMiddle,
                                        deactivatedTierViews.alphaColor, strokeWidth*3, transparentColor);
                                deactivatedTierViews.label.setTextColor(deactivatedTierViews.alphaColor);
                            }
                            deactivatedTierViews.circleMiddle.setVisibility(View.VISIBLE);

                            break;
                        case DISPLAY_MODE_TRANSPARENT_COLOR:
                            // Change inner circle of the deactivated tier to translucent white.
                            setColorAndStroke(deactivatedTierViews.circleMiddle,
                                    alphaWhiteColor, strokeWidth, transparentColor);

                            // Then hide the transparent bottom circle
                            deactivatedTierViews.circleBottom.setVisibility(View.INVISIBLE);

                            deactivatedTierViews.circleMiddle.setVisibility(View.VISIBLE);

                            deactivatedTierViews.label.setTextColor(alphaWhiteColor);
                            break;
                    }
                } else if ((tierState & TIER_STATE_UNSELECTED) > 0) {
                    updateTierColors(level, false);
                } else if ((tierState & TIER_STATE_SELECTED) > 0) {
                    updateTierCircle(level, false);
                }
            } else {
                // With disabled selection allowed, deactivated tiers draw like active ones and
                // pass the deactivated bit as the disabled flag, which dims them only in
                // transparent mode.
                if ((tierState & TIER_STATE_UNSELECTED) > 0) {
                    updateTierColors(level, (tierState & TIER_STATE_DEACTIVATED) > 0);
                } else if ((tierState & TIER_STATE_SELECTED) > 0) {
                    updateTierCircle(level, (tierState & TIER_STATE_DEACTIVATED) > 0);
                }
            }

            // Mark the current selected tier of the user with a check
            if (showCheckMark && selectedLevel.getValue() == level) {
                TierViews checkTierViews = getTierViews(level);

                // Both drawables are loaded on each draw; which one is used depends on the mode
                // and on whether the tier's state is exactly SELECTED.
                Drawable checkDrawable = context.getResources().getDrawable(R.drawable.ic_tier_check);
                Drawable transpCheckmarkDrawable = context.getResources().getDrawable(R.drawable.circle_transp_checkmark);

                switch (displayMode) {
                    case DISPLAY_MODE_COLOR:
                        // Without stroke style, colour mode draws no check mark at all.
                        if (strokeStyleEnabled) {
                            ColorUtil.tintDrawable(transpCheckmarkDrawable, whiteColor, false);
                            ColorUtil.tintDrawable(transpCheckmarkDrawable, checkTierViews.textColor, false);
                            ViewUtil.setBackground(checkTierViews.circleMiddle, transpCheckmarkDrawable);
                            checkTierViews.circleMiddle.setVisibility(View.VISIBLE);

                            // Set the solid white bottom circle, with outer line in respective tier color
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setShape(GradientDrawable.OVAL);
                            gradientDrawable.setColor(whiteColor);
                            // Basic's ring uses its translucent colour; the other tiers use their
                            // full colour.
                            if (level == ServiceLevel.BASIC.getValue()) {
                                gradientDrawable.setStroke(strokeWidth, checkTierViews.alphaColor);
                            } else {
                                gradientDrawable.setStroke(strokeWidth, checkTierViews.textColor);
                            }

                            ViewUtil.setBackground(checkTierViews.circleBottom, gradientDrawable);

                            // Add horizontal margins around the checked tier's container.
                            ViewGroup.MarginLayoutParams containerMargins = (ViewGroup.MarginLayoutParams)checkTierViews.container.getLayoutParams();
                            // These margins are cleared for every tier at the start of the loop,
                            // so only the current tier keeps them.
                            containerMargins.leftMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                            containerMargins.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                        }
                        break;
                    case DISPLAY_MODE_TRANSPARENT_COLOR:
                        if (strokeStyleEnabled) {
                            // A current tier that is exactly SELECTED gets the transparent
                            // checkmark circle at full size; otherwise the check icon is inset by
                            // activatedInnerBounds on all four sides of the top circle. Both are
                            // tinted white.
                            if (tierStates[level] == TIER_STATE_SELECTED) {
                                checkDrawable = transpCheckmarkDrawable;
                            }
                            ColorUtil.tintDrawable(checkDrawable, whiteColor, false);
                            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{checkDrawable});
                            layerDrawable.setLayerInset(0, activatedInnerBounds, activatedInnerBounds,
                                    activatedInnerBounds, activatedInnerBounds);
                            if (tierStates[level] == TIER_STATE_SELECTED) {
                                ViewUtil.setBackground(checkTierViews.circleTop, checkDrawable);
                            } else {
                                ViewUtil.setBackground(checkTierViews.circleTop, layerDrawable);
                            }
                            checkTierViews.circleTop.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hides the circles and containers and grays the labels; only setColorTheme leaves this mode.
     */
    public void setNoCircleStyle() {
        displayMode = DISPLAY_MODE_NO_CIRCLE;
        refresh();
    }

    /**
     * Reads the colour from the context's resources without applying a theme.
     */
    public int resolveColor(int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * Simulates a tap on the tier's container, so the same deactivated check, redraw and listener
     * callback apply; any other level is ignored.
     */
    public void clickTier(ServiceLevel serviceLevel) {
        if (serviceLevel == ServiceLevel.BASIC) {
            clickListener.onClick(basicContainer);
        } else if(serviceLevel == ServiceLevel.PLUS) {
            clickListener.onClick(plusContainer);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            clickListener.onClick(premiumContainer);
        }
    }

    public void startAnimations(long delay) {
        // Fade the top circle of each tier in and out, one after another.
        animateTierCircle(ServiceLevel.BASIC.getValue(), delay);
        // With a delay of 200, basic starts at 200 ms, plus at 700 ms and premium at 1200 ms; each
        // fade cycle lasts 1500 ms, so the three overlap.
        animateTierCircle(ServiceLevel.PLUS.getValue(), 500 + delay);
        animateTierCircle(ServiceLevel.PREMIUM.getValue(), 1000 + delay);
    }

    public void setAccountInfo(AppAccountInfo accountInfo) {
        // This is an identity comparison, so passing the same object does nothing; a new object
        // triggers refresh after a 10 ms delay through BackgroundRunner rather than at once.
        if (this.accountInfo == accountInfo) {
            return;
        }
        this.accountInfo = accountInfo;
        BackgroundRunner.runAfterDelay(10, true, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public void setAllowDisabledSelection(boolean allowDisabledSelection) {
        // Takes effect on the next tap and the next draw; it does not redraw by itself.
        this.allowDisabledSelection = allowDisabledSelection;
    }

    public void setColorTheme(boolean colorTheme) {
        // Also switches out of no-circle mode, then redraws.
        this.colorTheme = colorTheme;
        displayMode = colorTheme ? DISPLAY_MODE_COLOR : DISPLAY_MODE_TRANSPARENT_COLOR;
        refresh();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        if (listener != null) {
            View[] clickableViews = {basicContainer, plusContainer, premiumContainer, basicText, plusText, premiumText};
            for (View clickableView : clickableViews) {
                clickableView.setOnClickListener(listener);
            }
        }
    }

    public void setOnPricingTierViewClickListener(TierSelectionListener listener) {
        // Only one listener is held; a new call replaces the previous one.
        tierClickListener = listener;
    }

    /**
     * Clears the selected and unselected bits of every tier but keeps the deactivated bit, then
     * marks the given level SELECTED and every other tier UNSELECTED. For example, with basic
     * deactivated (4 | 1 = 5), selecting plus leaves basic at 5 and sets plus to 2. The level must
     * be non-null, and the view is not redrawn.
     */
    public void setSelectedLevel(ServiceLevel serviceLevel) {
        // Reset states, keeping only the deactivated bit:
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PREMIUM.getValue(); i++) {
            tierStates[i] &= TIER_STATE_DEACTIVATED;

            if (i == serviceLevel.getValue()) {
                tierStates[i] |= TIER_STATE_SELECTED;
            } else {
                tierStates[i] |= TIER_STATE_UNSELECTED;
            }
        }
    }

    /**
     * Whether a check mark is drawn inside the current tier. Defaults to true.
     */
    public void setShowCheckMark(boolean showCheckMark) {
        this.showCheckMark = showCheckMark;
    }

    /**
     * Used by no-circle mode; all three labels get the same gray.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(resolveColor(R.color.gray_9a));
        plusText.setTextColor(resolveColor(R.color.gray_9a));
        premiumText.setTextColor(resolveColor(R.color.gray_9a));
    }
}
