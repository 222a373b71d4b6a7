/*
 * Draws four pricing tiers in a row as stacked circles joined by gradient connector lines, each
 * with a label, and reports taps on a tier to a listener. The constructor inflates the layout,
 * caches views and colors, and reads three boolean style attributes. It then calls refresh, which
 * draws only once account info is present. Per-tier state is kept as bit flags in tierStates,
 * indexed by service level value: drawTiers marks the tiers below the account's level as disabled,
 * setSelectedLevel marks one tier selected and the rest unselected, and the drawing loop picks a
 * style from those bits. A click is resolved to a tier, rejected if the tier is disabled unless
 * that is allowed, then recorded as the selection, redrawn and passed to the listener.
 */
package com.evernote.ui.widget;

import app.note.ServiceLevel;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.AppLogger;
import app.sync.SyncHelper;
import com.evernote.android.font.FontFamily;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.BackgroundRunner;
import com.evernote.util.ColorUtil;
import com.obnevio.lightnote.util.DisplayUtil;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;
import animation.AnimatorEndListener;

/**
 * The tier graphics live in an inflated child layout, added with wrap-content size, not in this
 * RelativeLayout itself.
 */
public class NewPricingTierView extends RelativeLayout {

    private static final AppLogger LOG = new AppLogger("NewPricingTierView", null);

    private TierClickListener tierListener;
    private FontFamily regularFont = FontFamily.ROBOTO_REGULAR;
    private FontFamily mediumFont = FontFamily.ROBOTO_MEDIUM;
    /**
     * When true, clicks on disabled tiers still select them, and drawTiers styles them from their
     * selection bit instead of the disabled look.
     */
    protected boolean allowDisabledSelection = false;
    private boolean showCheckMark = true;
    /**
     * drawTiers sets this to the account's level, and the checkmark is drawn on this tier, not on
     * the tier holding the selected bit.
     */
    private ServiceLevel selectedTier = ServiceLevel.BASIC;
    /**
     * Six slots read by ServiceLevel.getValue(), holding flags 1 (unselected), 2 (selected) and 4
     * (disabled). A slot of 0 gets no circles drawn, and the typeface pass reads indexes 1 to 5.
     */
    protected int[] tierStates = new int[]{0, 1, 1, 1, 0, 1};

    private View.OnClickListener clickListener;
    private Context context;
    private AppAccountInfo accountInfo;
    private int whiteColor;
    private int plusBlueColor;
    private int transparentColor;
    private int basicGrayColor;
    private int basicGrayAlphaColor;
    private int plusBlueAlphaColor;
    private int premiumGreenColor;
    private int premiumGreenAlphaColor;
    private int proGrayColor;
    private int proGrayAlphaColor;
    private int proGoldColor;
    private int whiteAlphaColor;
    /**
     * Ring stroke in pixels; disabled middle circles use three times this width.
     */
    private int strokeWidth;
    /**
     * Inset in pixels applied on all four sides of the plain checkmark in theme mode 1.
     */
    private int activatedInnerBounds;
    private DisplayMetrics displayMetrics;
    private ViewGroup rootView;
    private ViewGroup circleSection;
    protected TextView basicText;
    protected ViewGroup basicContainer;
    private View basicCircleBottom;
    private View basicCircleMiddle;
    private View basicCircleTop;
    protected TextView plusText;
    protected ViewGroup plusContainer;
    private View plusCircleBottom;
    private View plusCircleMiddle;
    private View plusCircleTop;
    private View plusTextContainer;
    private View plusLayout;
    private View premiumCircleBottom;
    private View premiumCircleMiddle;
    private View premiumCircleTop;
    protected TextView premiumText;
    protected ViewGroup premiumContainer;
    private View proCircleBottom;
    private View proCircleMiddle;
    private View proCircleTop;
    protected TextView proText;
    protected ViewGroup proContainer;
    public ViewGroup textSection;
    private View subwayLinePlus1;
    private View subwayLinePlus2;
    private View subwayLinePremium1;
    private View subwayLinePremium2;
    private View subwayLinePro1;
    private View subwayLinePro2;
    /**
     * Set only from the style attributes in the constructor, and never changed afterwards.
     */
    private boolean typefaceEnabled;
    private boolean colorThemeEnabled;
    private boolean circleStyleEnabled;
    private int themeMode; // 0=colored, 1=plain, 2=text-only


    public NewPricingTierView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Bundles the views and colors for one tier so the styling code can treat every tier alike.
     * BASIC leaves both connector lines null because no connector leads into the first tier. Any
     * other unmatched value returns null views and zero colors.
     */
    private TierViews getTierViews(int level) {
        NewPricingTierView.TierViews views = new NewPricingTierView.TierViews();
        if (level == ServiceLevel.BASIC.getValue()) {
            ServiceLevel.BASIC.name();
            views.tierColor = this.basicGrayColor;
            views.tierAlphaColor = this.basicGrayAlphaColor;
            views.bottomCircle = this.basicCircleBottom;
            views.middleCircle = this.basicCircleMiddle;
            views.topCircle = this.basicCircleTop;
            views.textView = this.basicText;
            views.container = this.basicContainer;
        } else if (level == ServiceLevel.PLUS.getValue()) {
            ServiceLevel.PLUS.name();
            views.tierColor = this.plusBlueColor;
            views.tierAlphaColor = this.plusBlueAlphaColor;
            views.bottomCircle = this.plusCircleBottom;
            views.middleCircle = this.plusCircleMiddle;
            views.topCircle = this.plusCircleTop;
            views.subwayLine1 = this.subwayLinePlus1;
            views.subwayLine2 = this.subwayLinePlus2;
            views.textView = this.plusText;
            views.container = this.plusContainer;
        } else if (level == ServiceLevel.PREMIUM.getValue()) {
            ServiceLevel.PREMIUM.name();
            views.tierColor = this.premiumGreenColor;
            views.tierAlphaColor = this.premiumGreenAlphaColor;
            views.bottomCircle = this.premiumCircleBottom;
            views.middleCircle = this.premiumCircleMiddle;
            views.topCircle = this.premiumCircleTop;
            views.subwayLine1 = this.subwayLinePremium1;
            views.subwayLine2 = this.subwayLinePremium2;
            views.textView = this.premiumText;
            views.container = this.premiumContainer;
        } else if (level == ServiceLevel.PRO.getValue()) {
            ServiceLevel.PRO.name();
            views.tierColor = this.proGrayColor;
            views.tierAlphaColor = this.proGrayAlphaColor;
            views.bottomCircle = this.proCircleBottom;
            views.middleCircle = this.proCircleMiddle;
            views.topCircle = this.proCircleTop;
            views.subwayLine1 = this.subwayLinePro1;
            views.subwayLine2 = this.subwayLinePro2;
            views.textView = this.proText;
            views.container = this.proContainer;
        }

        return views;
    }

    /**
     * In mode 0 this draws a bottom ring and a middle ring stroked in the tier color, filled white
     * when circle style is on and transparent otherwise. It also colors the label and paints the
     * incoming connector. In mode 1 both rings are transparent with a white middle stroke, and
     * dimmed sets their alpha. Mode 2 changes nothing.
     */
    private void applyTierStyle(int level, boolean dimmed) {
        NewPricingTierView.TierViews views = this.getTierViews(level);
        if (this.themeMode == 0) {
            if (this.circleStyleEnabled) {
                setColorAndStroke(views.bottomCircle, this.whiteColor, this.strokeWidth, this.whiteColor);
                setColorAndStroke(views.middleCircle, this.whiteColor, this.strokeWidth, views.tierColor);
            } else {
                setColorAndStroke(views.bottomCircle, this.transparentColor, this.strokeWidth, this.transparentColor);
                setColorAndStroke(views.middleCircle, this.transparentColor, this.strokeWidth, views.tierColor);
            }

            views.bottomCircle.setVisibility(0);
            views.middleCircle.setVisibility(0);
            views.textView.setTextColor(views.tierColor);
            // Only tiers with connectors, that is every tier but BASIC, get a gradient.
            if (views.subwayLine1 != null && views.subwayLine2 != null) {
                float ratio = 0.5F;
                int endColor = views.tierColor;
                // Treats the value one below as the tier to the left, whose color starts the
                // connector.
                int previousLevel = level - 1;
                int startColor;
                if (previousLevel == ServiceLevel.BASIC.getValue()) {
                    // A disabled BASIC tier starts the gradient from a dedicated disabled gray and
                    // moves the blend ratio from 0.5 to 0.4.
                    if ((this.tierStates[previousLevel] & 4) > 0) {
                        startColor = getColor2(R.color.basic_tier_gray_disabled_gradient);
                        ratio = 0.4F;
                    } else {
                        startColor = this.getTierViews(previousLevel).tierAlphaColor;
                    }
                } else {
                    startColor = this.getTierViews(previousLevel).tierColor;
                }

                // The connector is split in two halves that share middleColor, so together they
                // form one continuous gradient: the first runs from start to middle, the second
                // from middle to end.
                int middleColor = ColorUtil.blendColors(startColor, endColor, ratio);
                int[] startColors = new int[]{startColor, middleColor};
                GradientDrawable firstGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, startColors);
                int[] endColors = new int[]{middleColor, endColor};
                GradientDrawable secondGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, endColors);
                ViewUtil.setBackground(views.subwayLine1, firstGradient);
                ViewUtil.setBackground(views.subwayLine2, secondGradient);
            }
        } else if (this.themeMode == 1) {
            setColorAndStroke(views.bottomCircle, this.transparentColor, this.strokeWidth, this.transparentColor);
            setColorAndStroke(views.middleCircle, this.transparentColor, this.strokeWidth, this.whiteColor);
            views.bottomCircle.setVisibility(View.VISIBLE);
            views.middleCircle.setVisibility(View.VISIBLE);
            // Dimming uses 0.54 alpha. The alpha is reset to 1 otherwise, because the same views
            // are reused across redraws.
            if (dimmed) {
                views.bottomCircle.setAlpha(0.54F);
                views.middleCircle.setAlpha(0.54F);
            } else {
                views.bottomCircle.setAlpha(1.0F);
                views.middleCircle.setAlpha(1.0F);
            }
        }
    }

    /**
     * Applies the base style, then in mode 1 fills the top circle solid: gold for PRO, white for
     * every other tier. The top circle follows the same 0.54 dimming rule.
     */
    private void applyPlainTierStyle(int level, boolean dimmed) {
        NewPricingTierView.TierViews views = this.getTierViews(level);
        this.applyTierStyle(level, dimmed);
        if (this.themeMode == 1) {
            this.proText.setTextColor(level == ServiceLevel.PRO.getValue() ? this.proGoldColor : this.whiteColor);
            int fillColor = level == ServiceLevel.PRO.getValue() ? this.proGoldColor : this.whiteColor;
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(fillColor);
            ViewUtil.setBackground(views.topCircle, circle);
            views.topCircle.setVisibility(View.VISIBLE);
            if (dimmed) {
                views.topCircle.setAlpha(0.54F);
            } else {
                views.topCircle.setAlpha(1.0F);
            }
        }

    }

    /**
     * Restarts a one-shot pulse on the tier's top circle. It cancels any running animation, then
     * fades from 0 to 0.5 alpha over 750 ms after the delay, and back to 0 over another 750 ms.
     * The circle is left VISIBLE at alpha 0.
     */
    private void animateTierFade(int level, long delay) {
        NewPricingTierView.TierViews views = this.getTierViews(level);
        views.topCircle.animate().cancel();
        views.topCircle.setVisibility(View.VISIBLE);
        setColorAndStroke(views.topCircle, this.whiteColor, this.strokeWidth, this.whiteColor);
        views.topCircle.setAlpha(0.0F);
        views.topCircle.animate().alpha(0.5F).setDuration(750L).setStartDelay(delay).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The animator keeps its listener and start delay between runs, so both are
                // cleared here. Otherwise the end of the fade-out would trigger this listener
                // again and the pulse would loop with the delay each time.
                views.topCircle.animate().setListener(null).setStartDelay(0L).alpha(0.0F).setDuration(750L).start();
            }
        }).start();
    }

    /**
     * Delegates with a zero default style.
     */
    public NewPricingTierView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The views must be looked up before setOnClickListener runs, because that override
     * dereferences all eight tier views.
     */
    public NewPricingTierView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        ServiceLevel.PRO.getValue();
        // Maps a tapped container or label to its tier and ignores any other view, including this
        // view itself. The disabled bit blocks the tap unless allowDisabledSelection is set.
        // Selection bits are written before refresh so the redraw sees them, and then the matching
        // listener callback fires.
        this.clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceLevel tier;
                if (view != basicContainer && view != basicText) {
                    if (view != plusContainer && view != plusText) {
                        if (view != premiumContainer && view != premiumText) {
                            if (view != proContainer && view != proText) {
                                return;
                            }

                            tier = ServiceLevel.PRO;
                        } else {
                            tier = ServiceLevel.PREMIUM;
                        }
                    } else {
                        tier = ServiceLevel.PLUS;
                    }
                } else {
                    tier = ServiceLevel.BASIC;
                }

                if (allowDisabledSelection || (tierStates[tier.getValue()] & 4) == 0) {
                    NewPricingTierView.this.setSelectedLevel(tier);
                    NewPricingTierView.this.refresh();
                    if (tierListener != null) {
                        if (tier == ServiceLevel.BASIC) {
                            tierListener.onBasicSelected();
                        } else if (tier == ServiceLevel.PLUS) {
                            tierListener.onPlusSelected();
                        } else if (tier == ServiceLevel.PREMIUM) {
                            tierListener.onPremiumSelected();
                        } else if (tier == ServiceLevel.PRO) {
                            tierListener.onProSelected();
                        }
                    }
                }

            }
        };
        this.context = context;
        // Account info is taken only from this activity type. In any other context it stays null
        // until setAccountInfo, and refresh draws nothing until then.
        if (context instanceof EvernotePreferenceActivity) {
            Account account = ((EvernotePreferenceActivity) context).getAccount();
            if (account != null) {
                this.accountInfo = account.getInfo();
            }
        }

        this.whiteColor = this.getColor2(R.color.yxcommon_day_ffffff);
        this.whiteAlphaColor = this.getColor2(R.color.white_alpha);
        this.transparentColor = this.getColor2(R.color.transparent);
        this.basicGrayColor = this.getColor2(R.color.basic_tier_gray);
        this.basicGrayAlphaColor = this.getColor2(R.color.basic_tier_gray_alpha);
        this.plusBlueColor = this.getColor2(R.color.plus_tier_blue);
        this.plusBlueAlphaColor = this.getColor2(R.color.plus_tier_blue_alpha);
        this.premiumGreenColor = this.getColor2(R.color.premium_tier_green);
        this.premiumGreenAlphaColor = this.getColor2(R.color.premium_tier_green_alpha);
        this.proGrayColor = this.getColor2(R.color.pro_tier_ship_gray);
        this.proGrayAlphaColor = this.getColor2(R.color.pro_tier_ship_gray_alpha);
        this.proGoldColor = this.getColor2(R.color.pro_light_gold);
        this.strokeWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        this.activatedInnerBounds = this.context.getResources().getDimensionPixelOffset(R.dimen.pricing_activated_state_inner_bounds);
        this.displayMetrics = new DisplayMetrics();
        DisplayUtil.getWindowManager(this.context).getDefaultDisplay().getMetrics(this.displayMetrics);
        // Inflated with no parent; it is attached at the end of the constructor with wrap-content
        // size in both directions.
        this.rootView = (ViewGroup) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_pricing_tiers_map, (ViewGroup) null);
        this.circleSection = (ViewGroup) this.rootView.findViewById(R.id.tiers_circle_section);
        this.basicCircleBottom = this.rootView.findViewById(R.id.basic_circle_bottom);
        this.basicCircleMiddle = this.rootView.findViewById(R.id.basic_circle_middle);
        this.basicCircleTop = this.rootView.findViewById(R.id.basic_circle_top);
        this.basicText = (TextView) this.rootView.findViewById(R.id.basic_text);
        this.basicContainer = (ViewGroup) this.rootView.findViewById(R.id.basic_container);
        this.plusCircleBottom = this.rootView.findViewById(R.id.plus_circle_bottom);
        this.plusCircleMiddle = this.rootView.findViewById(R.id.plus_circle_middle);
        this.plusCircleTop = this.rootView.findViewById(R.id.plus_circle_top);
        this.plusText = (TextView) this.rootView.findViewById(R.id.plus_text);
        this.plusContainer = (ViewGroup) this.rootView.findViewById(R.id.plus_container);
        this.plusTextContainer = this.rootView.findViewById(R.id.plus_text_container);
        this.plusLayout = this.rootView.findViewById(R.id.plus_layout);
        this.premiumCircleBottom = this.rootView.findViewById(R.id.premium_circle_bottom);
        this.premiumCircleMiddle = this.rootView.findViewById(R.id.premium_circle_middle);
        this.premiumCircleTop = this.rootView.findViewById(R.id.premium_circle_top);
        this.premiumText = (TextView) this.rootView.findViewById(R.id.premium_text);
        this.premiumContainer = (ViewGroup) this.rootView.findViewById(R.id.premium_container);
        this.proCircleBottom = this.rootView.findViewById(R.id.pro_circle_bottom);
        this.proCircleMiddle = this.rootView.findViewById(R.id.pro_circle_middle);
        this.proCircleTop = this.rootView.findViewById(R.id.pro_circle_top);
        this.proText = (TextView) this.rootView.findViewById(R.id.pro_text);
        this.proContainer = (ViewGroup) this.rootView.findViewById(R.id.pro_container);
        TextView[] textViews = new TextView[]{this.basicText, this.plusText, this.premiumText, this.proText};
        int count = textViews.length;

        for (int index = 0; index < count; ++index) {
            TextView textView = textViews[index];
            if (textView != null) {
                // Labels use 15sp when LocaleUtil reports mainland China and 12sp otherwise; null
                // labels are skipped.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (LocaleUtil.isChineseMainland() ? 15 : 12));
            }
        }

        this.textSection = (ViewGroup) this.rootView.findViewById(R.id.text_section);
        this.subwayLinePlus1 = this.rootView.findViewById(R.id.subway_line_plus1);
        this.subwayLinePlus2 = this.rootView.findViewById(R.id.subway_line_plus2);
        this.subwayLinePremium1 = this.rootView.findViewById(R.id.subway_line_premium1);
        this.subwayLinePremium2 = this.rootView.findViewById(R.id.subway_line_premium2);
        this.subwayLinePro1 = this.rootView.findViewById(R.id.subway_line_pro1);
        this.subwayLinePro2 = this.rootView.findViewById(R.id.subway_line_pro2);
        // Routes clicks from the view and from all eight tier views to the internal click
        // listener.
        this.setOnClickListener(this.clickListener);
        // Attribute indexes 0, 1 and 2 are read as typeface, circle style and color theme, with
        // defaults of false, true and true.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, SyncHelper.getCOLORTHEMEABLE_ATTRS());
        this.typefaceEnabled = attributes.getBoolean(0, false);
        this.colorThemeEnabled = attributes.getBoolean(2, true);
        this.circleStyleEnabled = attributes.getBoolean(1, true);
        // Only modes 0 and 1 come from attributes; text-only mode 2 is reached only through
        // setTextOnlyMode.
        this.themeMode = this.colorThemeEnabled ? 0 : 1;
        attributes.recycle();
        // Runs before addView, and draws only if the context supplied account info.
        this.refresh();
        this.addView(this.rootView, new LayoutParams(-2, -2));
    }

    /**
     * Builds a fresh oval drawable on each call, so no two views share a drawable whose color
     * later changes.
     */
    public static void setColorAndStroke(View view, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(fillColor);
        circle.setStroke(strokeWidth, strokeColor);
        ViewUtil.setBackground(view, circle);
    }

    /**
     * Does nothing in the layout editor or before account info exists. Otherwise it redraws for
     * the account's service level.
     */
    public void refresh() {
        if (!this.isInEditMode() && this.accountInfo != null) {
            this.drawTiers(this.accountInfo.getServiceLevel());
        }

    }

    /**
     * Updates the disabled flags from level, then sets label typefaces and theme colors. It then
     * resets and restyles every tier's circles, and finally draws the checkmark on the selected
     * tier.
     */
    public void drawTiers(ServiceLevel level) {
        if (this.isInEditMode()) {
            return;
        }
        if (this.rootView == null) {
            LOG.logWarn("drawTiers - mRootView is null; aborting!", (Throwable) null);
            return;
        }
        this.selectedTier = level;
        int value;
        // Tiers below the current level are flagged as disabled, the rest are cleared
        for (value = ServiceLevel.BASIC.getValue(); value < this.selectedTier.getValue(); ++value) {
            int[] states = this.tierStates;
            // For example, with a level value of 3, slots 0 to 2 gain flag 4.
            states[value] |= 4;
        }
        for (value = this.selectedTier.getValue(); value < this.tierStates.length; ++value) {
            int[] states = this.tierStates;
            // -5 has every bit set except the 4 bit. A state of 5 (unselected and disabled)
            // becomes 1.
            states[value] &= -5;
        }

        // The label at position i takes the medium font only when slot i+1 holds exactly 2; any
        // other state, including 6, gets the regular font. The null entry is skipped.
        if (this.typefaceEnabled) {
            TextView[] textViews = new TextView[]{this.basicText, this.plusText, this.premiumText, null, this.proText};
            int count = textViews.length;

            for (value = 0; value < count; ++value) {
                if (textViews[value] != null) {
                    if (this.tierStates[value + 1] == 2) {
                        textViews[value].setTypeface(this.mediumFont.getTypeface(this.getContext()));
                    } else {
                        textViews[value].setTypeface(this.regularFont.getTypeface(this.getContext()));
                    }
                }
            }
        }
        // When TiersNoPlusTest reports the Plus tier disabled, its circle layout and label
        // container are hidden with GONE, so they take no space.
        if (TiersNoPlusTest.disablePlusTier()) {
            plusLayout.setVisibility(GONE);
            plusTextContainer.setVisibility(GONE);
        }

        // Mode 0 colors each label in its tier color. Mode 1 whitens the labels, thins the
        // connectors and paints them translucent white. Mode 2 grays the labels, hides the
        // containers and makes the circle section INVISIBLE, so it still takes up space.
        switch (this.themeMode) {
            case 0:
                this.basicText.setTextColor(this.basicGrayColor);
                this.plusText.setTextColor(this.plusBlueColor);
                this.premiumText.setTextColor(this.premiumGreenColor);
                this.proText.setTextColor(this.proGrayColor);
                break;
            case 1:
                this.basicText.setTextColor(this.whiteColor);
                this.plusText.setTextColor(this.whiteColor);
                this.premiumText.setTextColor(this.whiteColor);
                this.proText.setTextColor(this.whiteColor);
                int lineHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);
                this.subwayLinePlus1.getLayoutParams().height = lineHeight;
                this.subwayLinePlus1.setBackgroundColor(this.whiteAlphaColor);
                this.subwayLinePlus2.getLayoutParams().height = lineHeight;
                this.subwayLinePlus2.setBackgroundColor(this.whiteAlphaColor);
                this.subwayLinePremium1.getLayoutParams().height = lineHeight;
                this.subwayLinePremium1.setBackgroundColor(this.whiteAlphaColor);
                this.subwayLinePremium2.getLayoutParams().height = lineHeight;
                this.subwayLinePremium2.setBackgroundColor(this.whiteAlphaColor);
                this.subwayLinePro1.getLayoutParams().height = lineHeight;
                this.subwayLinePro1.setBackgroundColor(this.whiteAlphaColor);
                this.subwayLinePro2.getLayoutParams().height = lineHeight;
                this.subwayLinePro2.setBackgroundColor(this.whiteAlphaColor);
                break;
            case 2:
                this.setTextSectionColor();
                this.basicContainer.setVisibility(View.GONE);
                this.plusContainer.setVisibility(View.GONE);
                this.premiumContainer.setVisibility(View.GONE);
                this.proContainer.setVisibility(View.GONE);
                this.circleSection.setVisibility(View.INVISIBLE);
        }

        // BUSINESS has no views here, so it is skipped. Each tier is first cleared to invisible
        // circles and zero margins, so styling from an earlier draw, such as the widened checkmark
        // margins, does not carry over.
        for (value = ServiceLevel.BASIC.getValue(); value <= ServiceLevel.PRO.getValue(); ++value) {
            if (value != ServiceLevel.BUSINESS.getValue()) {
                TierViews tierViews = this.getTierViews(value);
                tierViews.bottomCircle.setVisibility(View.INVISIBLE);
                tierViews.middleCircle.setVisibility(View.INVISIBLE);
                tierViews.topCircle.setVisibility(View.INVISIBLE);
                ((MarginLayoutParams) tierViews.container.getLayoutParams()).setMargins(0, 0, 0, 0);
                int state = this.tierStates[value];
                TierViews views;
                // Without allowDisabledSelection, the disabled bit takes precedence, so a state of
                // 6 gets the disabled look. With it, the style follows the selection bit, and the
                // disabled bit only dims, which matters in mode 1.
                if (!this.allowDisabledSelection) {
                    if ((state & 4) > 0) {
                        views = this.getTierViews(value);
                        switch (this.themeMode) {
                            case 0:
                                // Runs the normal style first to paint the connector, then
                                // replaces the middle circle with a solid dim fill and a thick
                                // transparent stroke.
                                this.applyTierStyle(value, true);
                                int disabledColor;
                                if (value == ServiceLevel.BASIC.getValue()) {
                                    disabledColor = this.getColor2(R.color.basic_tier_gray_disabled);
                                    setColorAndStroke(views.middleCircle, disabledColor, this.strokeWidth * 3, this.transparentColor);
                                    views.textView.setTextColor(disabledColor);
                                } else {
                                    setColorAndStroke(views.middleCircle, views.tierAlphaColor, this.strokeWidth * 3, this.transparentColor);
                                    views.textView.setTextColor(views.tierAlphaColor);
                                }

                                views.middleCircle.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                // Mode 1 shows disabled tiers as a translucent white dot with no
                                // outer ring.
                                setColorAndStroke(views.middleCircle, this.whiteAlphaColor, this.strokeWidth, this.transparentColor);
                                views.bottomCircle.setVisibility(View.INVISIBLE);
                                views.middleCircle.setVisibility(View.VISIBLE);
                                views.textView.setTextColor(this.whiteAlphaColor);
                        }
                    } else if ((state & 1) > 0) {
                        this.applyTierStyle(value, false);
                    } else if ((state & 2) > 0) {
                        this.applyPlainTierStyle(value, false);
                    }
                } else if ((state & 1) > 0) {
                    this.applyTierStyle(value, (state & 4) > 0);
                } else if ((state & 2) > 0) {
                    this.applyPlainTierStyle(value, (state & 4) > 0);
                }

                // The checkmark goes on selectedTier, the account's level set at the start of
                // drawTiers, not on whichever tier carries the selected bit.
                if (this.showCheckMark && this.selectedTier.getValue() == value) {
                    views = this.getTierViews(value);
                    Drawable checkDrawable = this.context.getResources().getDrawable(R.drawable.ic_tier_check);
                    Drawable circleCheckDrawable = this.context.getResources().getDrawable(R.drawable.circle_transp_checkmark);
                    GradientDrawable ringDrawable;
                    switch (this.themeMode) {
                        case 0:
                            if (this.circleStyleEnabled) {
                                ColorUtil.tintDrawable(circleCheckDrawable, this.whiteColor, false);
                                // The second tint is the one that shows, in the tier color.
                                ColorUtil.tintDrawable(circleCheckDrawable, views.tierColor, false);
                                ViewUtil.setBackground(views.middleCircle, circleCheckDrawable);
                                views.middleCircle.setVisibility(View.VISIBLE);
                                ringDrawable = new GradientDrawable();
                                ringDrawable.setShape(GradientDrawable.OVAL);
                                ringDrawable.setColor(this.whiteColor);
                                // The BASIC ring uses the translucent gray and the other tiers use
                                // their full color.
                                if (value == ServiceLevel.BASIC.getValue()) {
                                    ringDrawable.setStroke(this.strokeWidth, views.tierAlphaColor);
                                } else {
                                    ringDrawable.setStroke(this.strokeWidth, views.tierColor);
                                }

                                ViewUtil.setBackground(views.bottomCircle, ringDrawable);
                                // Widens the selected tier's container so the larger check ring
                                // fits. These margins are zeroed again on the next draw.
                                MarginLayoutParams layoutParams = (MarginLayoutParams) views.container.getLayoutParams();
                                layoutParams.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                                layoutParams.rightMargin = this.getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                            }
                            break;
                        case 1:
                            if (this.circleStyleEnabled) {
                                Drawable checkmark;
                                // A slot holding exactly 2 gets the full-size circled check; any
                                // other state gets the plain check inset by activatedInnerBounds.
                                if (this.tierStates[value] == 2) {
                                    checkmark = circleCheckDrawable;
                                } else {
                                    checkmark = checkDrawable;
                                }

                                ColorUtil.tintDrawable(checkmark, this.whiteColor, false);
                                LayerDrawable insetDrawable = new LayerDrawable(new Drawable[]{checkmark});
                                insetDrawable.setLayerInset(0, this.activatedInnerBounds, this.activatedInnerBounds, this.activatedInnerBounds, this.activatedInnerBounds);
                                if (this.tierStates[value] == 2) {
                                    ViewUtil.setBackground(views.topCircle, checkmark);
                                } else {
                                    ViewUtil.setBackground(views.topCircle, insetDrawable);
                                }

                                views.topCircle.setVisibility(View.VISIBLE);
                            }
                    }
                }
            }
        }

    }

    /**
     * themeMode stays at 2 until setColorTheme sets it back to 0 or 1.
     */
    public void setTextOnlyMode() {
        this.themeMode = 2;
        this.refresh();
    }

    /**
     * Resolves a color resource to an ARGB int through the context saved in the constructor.
     */
    public int getColor2(int color) {
        return this.context.getResources().getColor(color);
    }

    /**
     * Simulates a tap on the tier's container, so the disabled check, redraw and callback all
     * behave as for a real click. Levels other than the four tiers are ignored.
     */
    public void clickTier(ServiceLevel tier) {
        if (tier == ServiceLevel.BASIC) {
            this.clickListener.onClick(this.basicContainer);
        } else if (tier == ServiceLevel.PLUS) {
            this.clickListener.onClick(this.plusContainer);
        } else if (tier == ServiceLevel.PREMIUM) {
            this.clickListener.onClick(this.premiumContainer);
        } else if (tier == ServiceLevel.PRO) {
            this.clickListener.onClick(this.proContainer);
        }
    }

    /**
     * The argument is a start delay. Each later tier starts 500 ms after the one before. For
     * example, 200 starts the pulses at 200, 700, 1200 and 1700 ms, and since each pulse lasts
     * 1500 ms, the last ends at 3200 ms.
     */
    public void animateTiers(long duration) {
        this.animateTierFade(ServiceLevel.BASIC.getValue(), duration);
        this.animateTierFade(ServiceLevel.PLUS.getValue(), 500L + duration);
        this.animateTierFade(ServiceLevel.PREMIUM.getValue(), 1000L + duration);
        this.animateTierFade(ServiceLevel.PRO.getValue(), 1500L + duration);
    }


    /**
     * Acts only when a different object is passed. It then posts a refresh through
     * BackgroundRunner after 10 ms instead of drawing at once.
     */
    public void setAccountInfo(AppAccountInfo accountInfo) {
        if (this.accountInfo != accountInfo) {
            this.accountInfo = accountInfo;
            BackgroundRunner.runAfterDelay(10L, true, new Runnable() {
                @Override
                public void run() {
                    NewPricingTierView.this.refresh();
                }
            });
        }
    }

    /**
     * Takes effect on the next click or redraw; no refresh is triggered here.
     */
    public void setAllowDisabledSelection(boolean allowDisabledSelection) {
        this.allowDisabledSelection = allowDisabledSelection;
    }

    /**
     * Maps true to mode 0 and false to mode 1, which also leaves text-only mode, then redraws.
     */
    public void setColorTheme(boolean colorThemeEnabled) {
        this.colorThemeEnabled = colorThemeEnabled;
        this.themeMode = this.colorThemeEnabled ? 0 : 1;
        this.refresh();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        if (listener != null) {
            View[] views = new View[]{this.basicContainer, this.plusContainer, this.premiumContainer, this.proContainer, this.basicText, this.plusText, this.premiumText, this.proText};
            int count = views.length;

            for (int i = 0; i < count; ++i) {
                View view = views[i];
                view.setOnClickListener(listener);
            }
        }

    }

    /**
     * May be null, in which case clicks still update selection and redraw but notify nothing.
     */
    public void setOnPricingTierViewClickListener(TierClickListener listener) {
        this.tierListener = listener;
    }

    /**
     * Keeps the disabled bit and sets exactly one of the selection bits on each tier. A state of 5
     * becomes 6 for the chosen tier and stays 5 for the others.
     */
    public void setSelectedLevel(ServiceLevel tier) {
        for (int value = ServiceLevel.BASIC.getValue(); value <= ServiceLevel.PRO.getValue(); ++value) {
            if (value != ServiceLevel.BUSINESS.getValue()) {
                tierStates[value] &= 4; // Keep only the disabled flag
                if (value == tier.getValue()) {
                    tierStates[value] |= 2; // Selected
                } else {
                    tierStates[value] |= 1; // Not selected
                }
            }
        }
    }

    public void setShowCheckMark(boolean showCheckMark) {
        this.showCheckMark = showCheckMark;
    }

    /**
     * Text-only colors: gray labels, with PRO in light gold.
     */
    public void setTextSectionColor() {
        this.basicText.setTextColor(this.getColor2(R.color.gray_9a));
        this.plusText.setTextColor(this.getColor2(R.color.gray_9a));
        this.premiumText.setTextColor(this.getColor2(R.color.gray_9a));
        this.proText.setTextColor(this.getColor2(R.color.pro_light_gold));
    }

    /**
     * For each accepted click, exactly one method is called, matching the chosen tier.
     */
    public interface TierClickListener {

        void onBasicSelected();

        void onPlusSelected();

        void onPremiumSelected();

        void onProSelected();

    }

    /**
     * Holder filled by getTierViews. Connector fields stay null for BASIC, and every field stays
     * null or zero for an unknown level.
     */
    private class TierViews {
        public View bottomCircle;
        public View middleCircle;
        public View topCircle;
        public View subwayLine1;
        public View subwayLine2;
        public TextView textView;
        public int tierColor;
        public int tierAlphaColor;
        public ViewGroup container;

        TierViews() {
        }
    }
}
