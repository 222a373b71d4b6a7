/*
 * Builds one page of the widget onboarding pager, chosen by the position index that onCreate reads
 * from the fragment arguments. onCreateView inflates the shared layout and caches the views of all
 * four pages. It also multiplies the size of selected views by a factor taken from the activity,
 * and for indices 1 to 3 it adds a banner with that page's title and description. startAnimation
 * is called each time the page should play: it shows the page's container, zeroes the alpha of the
 * other three, resets the hand and list state, then starts the animator for that index. The
 * AnimatorSet fields are kept so that a set already running is not started twice, and
 * onDestroyView cancels the page-four set, which repeats forever.
 */
package com.evernote.ui.widgetfle;

import app.log.AppLogger;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.DeviceUtils;
import com.evernote.util.ErrorReporter;
import com.obnevio.lightnote.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Fragment that sets up the view for the on boarding widget first launch experience.
 */
public class WidgetFleFragment extends EvernoteFragment {

    // Constants.
    static {
        AppLogger.forClass(WidgetFleFragment.class);
    }

    /**
     * One interpolator instance, shared by every fragment instance and by each animator below that
     * uses ease-in, ease-out timing.
     */
    private static final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    // Member Variables.
    private int mPositionIndex;
    /**
     * Null for index 0, which gets no banner; onCreateView sets it for indices 1 to 3, and
     * getBanner returns it.
     */
    private EvernoteBanner mBanner;

    /**
     * Guards the one-time hiding of the three page-one widgets in startAnimation, so a later call
     * does not send widgets that have already faded in back to zero scale and alpha.
     */
    private boolean mInitialLayoutPending = true;
    /**
     * Set from DeviceUtils.isTablet() in onCreateView, so the small layout is used exactly when
     * the device does not report as a tablet.
     */
    private boolean mUseSmallLayout;

    ViewGroup rootView;
    private ViewGroup bannerContainer;

    private View view4x1;
    private View view4x2;
    private View view1x1;

    protected SvgImageView page3ListSvg;
    private SvgImageView handImage;

    /**
     * Despite the name, holds the hand animation played for index 1; startAnimation ends it on
     * every call before possibly rebuilding it.
     */
    private AnimatorSet page3AnimatorSet;
    /**
     * Page-one sequence, kept so that a repeat call while it is still running does not start a
     * second copy.
     */
    private AnimatorSet fadeInAnimatorSet;

    private ViewGroup page1Container;
    private ViewGroup page2Container;
    private ViewGroup page3Container;
    private ViewGroup page4Container;
    private ViewGroup page4DeviceContainer;
    private ViewGroup page4TabletContainer;

    private SvgImageView page4Svg1x1;
    private SvgImageView page4Svg4x1;
    private SvgImageView page4Svg4x2;

    /**
     * Repeats forever once started, which is why onDestroyView cancels it.
     */
    private AnimatorSet page4AnimatorSet;

    /**
     * The list's ViewPropertyAnimator from the last index-2 start; it is cancelled before a new
     * scroll chain begins.
     */
    private ViewPropertyAnimator scrollAnimator;

    /**
     * startAnimation resets both counters to 0, and the index-2 scroll listener then advances
     * them.
     */
    protected int animationRepeatCount = 0;
    protected int scrollOffset = 0;
    /**
     * Negative, so each step moves the list up by 30dp converted to pixels.
     */
    protected int scrollStep = -NetworkUtils.dpToPx(30.0f);

    /**
     * Inflates the banner content against the banner only to get its layout params, without
     * attaching it, then fills in the two strings and adds the banner across the full width of
     * bannerContainer. It needs bannerContainer and mUseSmallLayout already set, which is why
     * onCreateView assigns both before calling here.
     */
    private EvernoteBanner createBanner(String titleString, String descriptionString) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        EvernoteBanner banner = new EvernoteBanner(mActivity);
        banner.setUpperBannerVisibility(View.GONE);
        banner.setLowerBannerVisibility(View.GONE);
        View bannerView = inflater.inflate(R.layout.widget_fle_evernote_banner, banner, false);
        TextView title = (TextView) bannerView.findViewById(R.id.title);
        TextView description = (TextView) bannerView.findViewById(R.id.description);
        title.setText(titleString);
        description.setText(descriptionString);

        float screenHeight = NetworkUtils.getScreenHeight();
        // On phones whose reported screen height is under 800, the banner uses the smaller height
        // dimension and the description wraps at 400dp.
        if (mUseSmallLayout && screenHeight < 800) {
            View rootContainter = bannerView.findViewById(R.id.root_container);
            rootContainter.getLayoutParams().height = mActivity.getResources()
                    .getDimensionPixelOffset(R.dimen.widget_fle_banner_height_smaller);
            description.setMaxWidth(NetworkUtils.dpToPx(400));
        }
        banner.addView(bannerView);
        bannerContainer.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerContainer.setVisibility(View.VISIBLE);
        // Keeps the banner drawn above the page containers that share the root.
        bannerContainer.bringToFront();
        return banner;
    }

    /**
     * Maps indices 0 to 3 to their page containers. Any other index is reported, and a detached
     * empty View is returned so the caller never gets null.
     */
    public View getAnimationView() {
        switch (mPositionIndex) {
        case 0:
            return page1Container;
        case 1:
            return page2Container;
        case 2:
            return page3Container;
        case 3:
            return page4Container;
        default:
            ErrorReporter.report(new Throwable("Invalid mPositionIndex: " + mPositionIndex + " in WidgetFleFragment.getAnimationView()"));
            return new View(mActivity);
        }
    }

    @Nullable
    public EvernoteBanner getBanner() {
        return mBanner;
    }


    /**
     * Start animation for the view based on mPositionIndex.
     */
    public void startAnimation() {
        final int visibleIndex = mPositionIndex;

        // Figure out the views to make visible/invisibile
        boolean isTablet = DeviceUtils.isTablet();
        // On tablets only the tablet page-four container is shown, and on phones only the device
        // container; these values are applied only when index 3 is the visible page.
        int phoneContainerVisibility = isTablet ? View.GONE : View.VISIBLE;
        int tabletContainerVisibility = isTablet ? View.VISIBLE : View.GONE;


        ViewGroup visibleView = null;

        // Unlike getAnimationView, this switch sends every index other than 0, 1 and 2 to page
        // four.
        switch (visibleIndex) {
        case 0:
            visibleView = page1Container;
            break;
        case 1:
            visibleView = page2Container;
            break;
        case 2:
            visibleView = page3Container;
            break;
        default:
            visibleView = page4Container;
            break;
        }

        // Make the current page visible and set the alpha of the other pages to 0
        visibleView.setVisibility(View.VISIBLE);
        // Only the current page gets alpha 1, and the other three are set to 0, whatever state
        // earlier calls left them in.
        if (visibleIndex == 0) {
            page1Container.setAlpha(1.0f);
        } else {
            page1Container.setAlpha(0.0f);
        }
        if (visibleIndex == 1) {
            page2Container.setAlpha(1.0f);
        } else {
            page2Container.setAlpha(0.0f);
        }
        if (visibleIndex == 2) {
            page3Container.setAlpha(1.0f);
        } else {
            page3Container.setAlpha(0.0f);
        }
        if (visibleIndex == 3) {
            page4Container.setAlpha(1.0f);
        } else {
            page4Container.setAlpha(0.0f);
        }

        if (visibleIndex == 3) {
            page4DeviceContainer.setVisibility(phoneContainerVisibility);
            page4TabletContainer.setVisibility(tabletContainerVisibility);
        }

        // Reset the scale of all the widgets to 0 initially
        if (mInitialLayoutPending) {
            // The page-one widgets start invisible and at zero scale, so the index-0 sequence can
            // grow them and fade them in to 1.
            for (View view : new View[]{view4x1, view4x2, view1x1}) {
                view.setScaleX(0f);
                view.setScaleY(0f);
                view.setAlpha(0f);
            }
            mInitialLayoutPending = false;
        }

        // reset page 3
        page3ListSvg.animate().translationY(0);
        // Every call restarts the page-three scroll from the top, whichever page is being shown.
        animationRepeatCount = 0;
        scrollOffset = 0;
        // end() jumps the hand set to its final values and leaves it not started, so the index-1
        // branch below builds a fresh set.
        if (page3AnimatorSet != null) {
            page3AnimatorSet.end();
        }
        // Puts the hand back at its rest position and full size before any page animates it.
        handImage.animate().translationX(0);
        handImage.animate().translationY(0);
        handImage.animate().scaleX(1);
        handImage.animate().scaleY(1);

        switch (visibleIndex) {
        case 0: {
            // Title and description views are taken from the hosting activity and faded to alpha 1
            // before the widgets appear.
            TextView title = ((WidgetFleActivity) mActivity).p;
            TextView description = ((WidgetFleActivity) mActivity).q;
            ObjectAnimator titleAlphaAnimation = ObjectAnimator.ofFloat(title, "alpha", 1.0f);
            ObjectAnimator descriptionAlphaAnimation = ObjectAnimator.ofFloat(description, "alpha", 1.0f);
            descriptionAlphaAnimation.setStartDelay(200);
            List<Animator> animatorList = new LinkedList<>();
            animatorList.add(titleAlphaAnimation);
            animatorList.add(descriptionAlphaAnimation);
            int widgetTime = 230; // The description animation will start at 200ms. so scale and alpha animation should start after 230ms
            final int animationDuration = 450; // scale and alpha animation duration.

            // Each widget gets its own set that grows scale and alpha together to 1 over 450ms
            // after a 230ms delay, in the order 1x1, then 4x1, then 4x2.
            for (View widget : new View[]{view1x1, view4x1, view4x2}) {
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(widget, "scaleX", 1);
                ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(widget, "scaleY", 1);
                ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(widget, "alpha", 1);
                animatorSet.playTogether(scaleXAnimation, scaleYAnimation, alphaAnimation);
                animatorSet.setStartDelay(widgetTime);
                animatorSet.setDuration(animationDuration);
                animatorList.add(animatorSet);
            }

            // The list plays sequentially, so each start delay counts from the end of the animator
            // before it, while the 350ms delay and the interpolator apply to the whole chain. If
            // an earlier chain is still running, the animators built above are dropped.
            if (fadeInAnimatorSet == null || !fadeInAnimatorSet.isStarted()) {
                fadeInAnimatorSet = new AnimatorSet();
                fadeInAnimatorSet.playSequentially(animatorList);
                fadeInAnimatorSet.setInterpolator(interpolator);
                fadeInAnimatorSet.setStartDelay(350);
                fadeInAnimatorSet.start();
            }
            break;
        }
        case 1: {
            /* 2nd page, animate the hand */
            ObjectAnimator shrinkHandAnimation = ObjectAnimator.ofFloat(handImage, "scaleX", 0.78f);
            ObjectAnimator shrinkHandAnimationY = ObjectAnimator.ofFloat(handImage, "scaleY", 0.78f);
            shrinkHandAnimation.setInterpolator(interpolator);
            shrinkHandAnimationY.setInterpolator(interpolator);

            // The hand moves 18dp left and 120dp up while it shrinks to 0.78, then returns to zero
            // offset and scale 1, and each half takes 1000ms.
            final int moveLeftDelta = NetworkUtils.dpToPx(18.0f);
            final int moveUpDelta = NetworkUtils.dpToPx(120.0f);
            ObjectAnimator moveToTopLeftAnimation_X = ObjectAnimator.ofFloat(handImage, "translationX", -moveLeftDelta);
            ObjectAnimator moveBackRightAnimation_X = ObjectAnimator.ofFloat(handImage, "translationX", 0f);
            ObjectAnimator moveToTopLeftAnimation_Y = ObjectAnimator.ofFloat(handImage, "translationY", -moveUpDelta);
            ObjectAnimator moveBackRightAnimation_Y = ObjectAnimator.ofFloat(handImage, "translationY", 0f);
            moveBackRightAnimation_Y.setInterpolator(interpolator);
            // Restore hand to original size
            ObjectAnimator expandHandAnimation = ObjectAnimator.ofFloat(handImage, "scaleX", 1.0f);
            ObjectAnimator expandHandAnimationY = ObjectAnimator.ofFloat(handImage, "scaleY", 1.0f);
            expandHandAnimation.setInterpolator(interpolator);
            expandHandAnimationY.setInterpolator(interpolator);

            final int animationDuration = 1000;

            AnimatorSet animation1 = new AnimatorSet();
            animation1.setDuration(animationDuration);
            animation1.playTogether(shrinkHandAnimation, shrinkHandAnimationY, moveToTopLeftAnimation_X, moveToTopLeftAnimation_Y);

            AnimatorSet animation2 = new AnimatorSet();
            animation2.setDuration(animationDuration);
            animation2.playTogether(expandHandAnimation, expandHandAnimationY, moveBackRightAnimation_X, moveBackRightAnimation_Y);

            // Started only when no hand set is already running, after a 700ms delay.
            if (page3AnimatorSet == null || !page3AnimatorSet.isStarted()) {
                page3AnimatorSet = new AnimatorSet();
                page3AnimatorSet.playSequentially(animation1, animation2);
                page3AnimatorSet.setStartDelay(700);
                page3AnimatorSet.start();
            }
            break;
        }
        case 2: {
            // Scroll the list up in steps
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            // scrollOffset was just reset to 0, so the first step goes to -30dp.
            scrollOffset += scrollStep;
            // The first step starts after 700ms and lasts 600ms. The listener stays on the view's
            // single ViewPropertyAnimator, so the end of each step triggers the next.
            scrollAnimator = page3ListSvg.animate().translationY(scrollOffset).setDuration(600).setStartDelay(700);
            scrollAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The post-increment compares before it counts, so counts 0 to 3 pass and add
                    // four steps after the first, each 900ms later. Example: offsets go -30, -60,
                    // -90, -120 and -150dp, then the count reaches 5 and the chain stops.
                    if (animationRepeatCount++ < 4) {
                        scrollOffset += scrollStep;
                        page3ListSvg.animate().translationY(scrollOffset).setDuration(600).setStartDelay(900);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            break;
        }

        case 3: {
            // mUseSmallLayout is true whenever the device is not a tablet, so page four stays
            // still on phones.
            if (mUseSmallLayout) {
                // No animation for the fourth screen on smaller devices
                return;
            }

            // Shrink widgets from 1.0 to 0.88 forever
            ObjectAnimator[] animations = new ObjectAnimator[]{
                    ObjectAnimator.ofFloat(page4Svg1x1, "scaleX", 0.88f),
                    ObjectAnimator.ofFloat(page4Svg1x1, "scaleY", 0.88f), ObjectAnimator.ofFloat(page4Svg4x1, "scaleX", 0.88f),
                    ObjectAnimator.ofFloat(page4Svg4x1, "scaleY", 0.88f), ObjectAnimator.ofFloat(page4Svg4x2, "scaleX", 0.88f),
                    ObjectAnimator.ofFloat(page4Svg4x2, "scaleY", 0.88f)
            };

            // Each animator runs 670ms in each direction and reverses forever, so the three
            // widgets pulse between their starting scale and 0.88.
            for (ObjectAnimator anim : animations) {
                anim.setDuration(670);
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.setRepeatCount(ValueAnimator.INFINITE);
            }
            if (page4AnimatorSet == null || !page4AnimatorSet.isStarted()) {
                page4AnimatorSet = new AnimatorSet();
                page4AnimatorSet.playTogether(animations);
                page4AnimatorSet.setStartDelay(700);
                page4AnimatorSet.start();
            }

            break;
        }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments; a missing key reads as 0, which selects page one.
        mPositionIndex = getArguments().getInt("VIEW_PAGER_POSITION");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first because createBanner, called below, reads it.
        mUseSmallLayout = !DeviceUtils.isTablet();

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_widget_fle, container, false);

        // Must be found before the banner switch, since createBanner adds its banner to this
        // container.
        bannerContainer = (ViewGroup) rootView.findViewById(R.id.widget_fle_banner_container);
        view4x1 = rootView.findViewById(R.id.widget_fle_fragment1_4x1);
        view4x2 = rootView.findViewById(R.id.widget_fle_fragment1_4x2);
        view1x1 = rootView.findViewById(R.id.widget_fle_fragment1_1x1);
        page3ListSvg = (SvgImageView) rootView.findViewById(R.id.widget_fle_page3_list_svg);
        handImage = (SvgImageView) rootView.findViewById(R.id.widget_fle_hand);
        page4Svg1x1 = (SvgImageView) rootView.findViewById(R.id.widget_fle_page4_1x1);
        page4Svg4x1 = (SvgImageView) rootView.findViewById(R.id.widget_fle_page4_4x1);
        page4Svg4x2 = (SvgImageView) rootView.findViewById(R.id.widget_fle_page4_4x2);

        page1Container = (ViewGroup) rootView.findViewById(R.id.page1_animation_container);
        page2Container = (ViewGroup) rootView.findViewById(R.id.page2_animation_container);
        page3Container = (ViewGroup) rootView.findViewById(R.id.page3_animation_container);
        page4Container = (ViewGroup) rootView.findViewById(R.id.page4_animation_container);
        page4DeviceContainer = (ViewGroup) rootView.findViewById(R.id.page4_device_container);
        page4TabletContainer = (ViewGroup) rootView.findViewById(R.id.page4_tablet_container);

        // If we are showing small layout, shrink all the graphics.
        float scale = ((WidgetFleActivity) mActivity).s;
        // The layout params of each view in this list are multiplied by the factor taken from the
        // activity.
        int[] idsToShrink = {R.id.widget_fle_device_container_larger, R.id.page2_4x1, R.id.page2_1x1,
                R.id.widget_fle_hand, R.id.widget_fle_page3_list_svg, R.id.page3_list_container,
                R.id.page3_list_top_container, R.id.page3_list_bottom_container, R.id.page3_faux_rounded_corner_left,
                R.id.page3_faux_rounded_corner_right, R.id.widget_fle_widget_screen, R.id.widget_fle_page4_1x1,
                R.id.widget_fle_page4_4x1, R.id.widget_fle_page4_4x2, R.id.widget_fle_tablet_widget_screen};
        for (int id : idsToShrink) {
            final View view = rootView.findViewById(id);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Only a positive width, which is a fixed pixel size, is scaled: 200px with a factor
            // of 0.75 becomes 150px. MATCH_PARENT and WRAP_CONTENT are negative and are left as
            // they are.
            if (layoutParams.width > 0) {
                layoutParams.width = (int) (layoutParams.width * scale);
            }
            layoutParams.height = (int) (layoutParams.height * scale);
        }
        // Index 0 gets no banner, which leaves mBanner null. Only the last page shows the
        // show-me-how and later buttons and hides the fake indicator.
        switch (mPositionIndex) {
        case 1:
            mBanner = createBanner(mActivity.getString(R.string.widget_fle_second_page_title),
                    mActivity.getString(R.string.widget_fle_second_page_description));
            break;
        case 2:
            mBanner = createBanner(mActivity.getString(R.string.widget_fle_third_page_title),
                    mActivity.getString(R.string.widget_fle_third_page_description));
            break;
        case 3:
            mBanner = createBanner(mActivity.getString(R.string.widget_fle_fourth_page_title),
                    mActivity.getString(R.string.widget_fle_fourth_page_description));
            mBanner.findViewById(R.id.widget_fle_showmehow_container).setVisibility(View.VISIBLE);
            mBanner.findViewById(R.id.fake_indicator).setVisibility(View.GONE);

            View showmehowButton = mBanner.findViewById(R.id.widget_fle_banner_showmehow_button);
            View.OnClickListener clickListener = new WidgetFleShowMeHowClickListener(this);
            showmehowButton.setOnClickListener(clickListener);
            View laterButton = mBanner.findViewById(R.id.widget_fle_banner_later_button);
            laterButton.setOnClickListener(new WidgetFleLaterClickListener(this));
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The page-four set repeats forever, so it is stopped here before the views go away; the
        // other sets end on their own.
        if (page4AnimatorSet != null) {
            page4AnimatorSet.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected String getFragmentName() {
        return "WidgetFleFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

}
