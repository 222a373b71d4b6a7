/*
 * Shows a full-screen tutorial overlay: a spotlight view highlights parts of the host activity,
 * and a text panel (title, HTML body, optional action button, custom view and side image) is
 * placed beside the highlighted area. The constructor inflates the layout, looks up the views and
 * wires the click and key listeners. Anchors passed to addAnchor or setAnchor drive
 * initTextLayout, which sizes and places the text panel from the anchor drawable's bounds, the
 * display size and the phone or tablet DialogStyle. onStart schedules the spotlight animation and
 * attaches a global layout listener to the activity's views; onStop detaches it, stops the
 * animation and reports to the callback. The callback's onDialogFinished receives false when no
 * anchor was added before a task posted from the constructor runs, or after onStart when
 * notifyOnStart is set, and true from onStop.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import app.log.AppLogger;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.DeviceUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

public class TutorialDialog extends Dialog
{
    protected static final AppLogger LOG = AppLogger.forClass(TutorialDialog.class);
    /**
     * One object serves as the dismiss, cancel and click listener. Each of its three handlers only
     * writes a debug log entry. setButtonListener registers one instance as both the dismiss and
     * the cancel listener.
     */
    public static class DialogButtonListener implements OnDismissListener, OnCancelListener, OnClickListener
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            LOG.logDebug("onCancel", null);

        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            LOG.logDebug("onClick", null);

        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            LOG.logDebug("onDismiss", null);
        }
    }

    /**
     * Holds a placement mode plus a position code for each orientation. initTextLayout treats mode
     * 3 as fixed placement by position code, and modes 1 and 2 as placement relative to the
     * spotlight anchor. In mode 3, codes 1 to 4 mean left, top, right and bottom; any other code
     * centers the text.
     */
    public static class DialogStyle
    {
        /**
         * Defaults to mode 1, the anchor-relative layout. The one-argument constructor leaves both
         * position codes at 0.
         */
        private int mode = 1;
        private int portraitPosition;
        private int landscapePosition;

        public DialogStyle(int mode)
        {
            this.mode = mode;
        }

        public DialogStyle(int mode, int portraitPosition, int landscapePosition)
        {
            this.mode = mode;
            this.portraitPosition = portraitPosition;
            this.landscapePosition = landscapePosition;
        }

        /**
         * Mode 3 with code 5 in both orientations. initTextLayout's switch has no case for 5, so
         * this preset always takes the default branch and centers the text in its parent.
         */
        public static DialogStyle createFirst()
        {
            return new DialogStyle(3, 5, 5);
        }

        /**
         * Mode 1 with landscape code 3, which makes mode 1 first try to put the text above or
         * below the anchor in landscape. Mode 1 never reads the portrait code 4; in portrait it
         * relies only on isAnchorOnTop.
         */
        public static DialogStyle createSecond()
        {
            return new DialogStyle(1, 4, 3);
        }

        /**
         * Same landscape behaviour as createSecond. Its portrait code 2 is likewise unread while
         * the mode is 1.
         */
        public static DialogStyle createThird()
        {
            return new DialogStyle(1, 2, 3);
        }

        /** The text appearance of a tutorial's title. */
        public static int getTitleStyle()
        {
            return androidx.appcompat.R.style.TextAppearance_AppCompat_Title;
        }

        /** The text appearance of a tutorial's text. */
        public static int getBodyStyle()
        {
            return androidx.appcompat.R.style.TextAppearance_AppCompat_Body1;
        }

        public int getLandscapePosition()
        {
            return landscapePosition;
        }

        public int getMode()
        {
            return mode;
        }

        public int getPortraitPosition()
        {
            return portraitPosition;
        }
    }

    protected String buttonText;
    protected View customView;
    protected Activity activity;
    protected Fragment fragment;
    protected DialogButtonListener buttonListener;
    /**
     * Set only by the anchor-relative branch of initTextLayout, once it has an anchor drawable.
     * Until then, every addAnchor call makes its anchor the text anchor. In mode 3 the flag stays
     * false, so each added anchor replaces the previous one.
     */
    protected boolean textInitialized = false;
    /**
     * A value of 0 means no text appearance is applied to the title. bodyStyle follows the same
     * rule for the body text.
     */
    protected int titleStyle;
    protected int bodyStyle;
    /**
     * Chosen by DeviceUtils.isTablet() on every layout pass. Both start as mode 1 with position
     * codes 0.
     */
    protected DialogStyle phoneStyle = new DialogStyle(1);
    protected DialogStyle tabletStyle = new DialogStyle(1);
    /**
     * Its drawable's bounds are the rectangle the text panel is placed around in modes 1 and 2.
     */
    protected SpotlightView.SpotlightAnchor spotlightAnchor;
    /**
     * When false, startAnimationRunnable returns without starting the spotlight animation.
     */
    protected boolean animateSpotlight = true;
    /**
     * Gates the extra analytics event and cancel() in onBackPressed.
     */
    protected boolean cancelOnBack = true;
    // UI
    protected Button             actionButton;
    protected Button             skipButton;
    protected RelativeLayout     buttonBar;
    protected FrameLayout        bottomContainer;
    protected RelativeLayout     textLayout;
    protected View               topDivider;
    protected ImageView          closeView;
    protected ImageView          topImage;
    protected ImageView          middleImage;
    protected TextView           textView;
    protected TextView           titleView;
    protected View               titleCheckmark;
    protected SpotlightView spotlight;
    /**
     * Bound to the main looper, so the callback notifications, animation start and anchor
     * refreshes posted here run on the UI thread.
     */
    protected Handler       handler;
    /**
     * When null, updateSideImages hides every image view; when set, it picks which image view
     * shows it by orientation.
     */
    protected Drawable      sideImageDrawable;
   
    /** Used to refresh anchors on global layout change */
    protected ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    protected View whiteBox;
    protected LinearLayout  messageContainer;

    /** Side images (used for larger devices) */
    protected ViewGroup sideImages;
    protected ImageView sideTopImage;
    protected ImageView sideMiddleImage;

    protected Tutorial.TutorialCallback callback;
    /**
     * When true, onStart posts notifyCallback(false).
     */
    protected boolean notifyOnStart;
    // set once a spotlight anchor has been added
    protected boolean spotlightAdded;

    /**
     * Stays false until the first onSpotlightReady, which uses it so the text fades in only once.
     */
    protected boolean shown;

    // store the last known width/height of the activity.  This comes into play when for instance
    // you rotate the device -- since our dialog is fullscreen, we want it to resize.  Since we
    // don't have control of the activity, we have to query it for it's global layout changes to
    // see if our spotlight should be resized and moved or not.
    protected int lastWidth;
    /**
     * A value of 0 means not yet measured. onSpotlightReady fills both fields only while lastWidth
     * is 0, and the global layout listener overwrites them on every layout pass.
     */
    protected int lastHeight;

    /**
     * Convenience constructors pass a null fragment, false for click-anywhere and a null callback
     * for any argument they omit.
     */
    public TutorialDialog(Activity activity)
    {
        this(activity, null, false, null);
    }

    public TutorialDialog(Activity activity, Fragment fragment)
    {
        this(activity, fragment, false, null);
    }

    public TutorialDialog(Activity activity, Fragment fragment, boolean clickAnywhereToDismiss)
    {
        this(activity, fragment, clickAnywhereToDismiss, null);
    }

    public TutorialDialog(Activity activity, Fragment fragment, Tutorial.TutorialCallback callback)
    {
        this(activity, fragment, false, callback);
    }

    /**
     * getLayoutId() is called here, during construction, so an override must return a layout with
     * the same view ids. The casts and calls below assume every id exists, except side_images.
     */
    private TutorialDialog(Activity activity, Fragment fragment, boolean clickAnywhereToDismiss, Tutorial.TutorialCallback callback)
    {
        super(activity, R.style.HelpDialog);
        this.activity = activity;
        // Looper.getMainLooper() keeps all posted work on the UI thread even if the dialog is
        // built elsewhere.
        handler = new Handler(Looper.getMainLooper());
        this.fragment = fragment;
        this.callback = callback;

        // Must come first: every findViewById below searches this inflated layout.
        setContentView(getLayoutId());
        findViewById(R.id.anchor);

        textLayout = (RelativeLayout) findViewById(R.id.text_layout);

        topDivider = findViewById(R.id.top_divider);
        titleView = (TextView) findViewById(R.id.title);
        titleCheckmark = findViewById(R.id.title_checkmark);
        textView = (TextView) findViewById(R.id.text);
        if (titleStyle != 0) {
            titleView.setTextAppearance(titleStyle);
        }
        if (bodyStyle != 0) {
            textView.setTextAppearance(bodyStyle);
        }
        topImage = (ImageView) findViewById(R.id.top_image);
        middleImage = (ImageView) findViewById(R.id.middle_image);
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);

        buttonBar = (RelativeLayout) findViewById(R.id.button_bar);

        bulbView = (ImageView) buttonBar.findViewById(R.id.bulb);
        closeView = (ImageView) buttonBar.findViewById(R.id.close_x);

        spotlight = (SpotlightView) findViewById(R.id.spotlight);

        actionButton = (Button) findViewById(R.id.action_button);

        ViewGroup skip_bar = (ViewGroup) findViewById(R.id.skip_bar);
        skipButton = (Button) findViewById(R.id.skip_button);

        whiteBox = findViewById(R.id.white_box);

        messageContainer = (LinearLayout) findViewById(R.id.message_container_view);

        TextView stepView = (TextView) findViewById(R.id.tutorial_step);

        sideImages = (ViewGroup) findViewById(R.id.side_images);

        // The layout may leave out the side image group, so this and every later use of sideImages
        // and its children checks for null.
        if (null != sideImages) {
            sideTopImage = (ImageView) sideImages.findViewById(R.id.side_top_image);
            sideMiddleImage = (ImageView) sideImages.findViewById(R.id.side_middle_image);
        }

        // style the white box background
        ViewUtil.applyBackground(whiteBox, activity.getResources().getColor(R.color.white),
                NetworkUtils.dpToPx(4.0F));

        // Re-runs initTextLayout when the root layout changes size, but only in mode 3, whose
        // placement depends on orientation and style position alone. The call is posted, so it
        // runs after the current layout pass instead of inside it.
        sizeChangedListener = new InterceptableRelativeLayout.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Nothing can be laid out once the dialog has no window.
                if (getWindow() == null) return;

                LOG.logDebug("onLayoutChange params w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh, null);

                // Rotating from 1080x1920 to 1920x1080 passes this test. A relayout at the same
                // size does not.
                if (w != oldw || h != oldh) {
                    DialogStyle currentStyle = DeviceUtils.isTablet() ? tabletStyle
                            : phoneStyle;

                    if (currentStyle.getMode() == 3) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                initTextLayout();
                            }
                        });
                    }
                }
            }
        };

        InterceptableRelativeLayout mainLayout = (InterceptableRelativeLayout) findViewById(R.id.root);
        mainLayout.setSizeChangedListener(sizeChangedListener);

        // check if we don't have a spotlightAdded.  If we haven't, then
        // we're done -- call the callback
        titleView.post(new Runnable() {

            // Runs from the title view's queue, after construction returns, so anchors added by
            // the caller right after creating the dialog still count. notifyCallback(false) posts
            // once more to the handler before calling back.
            @Override
            public void run() {
                if (!spotlightAdded) {
                    // No spotlight was set -- this tutorial dialog simply won't show
                    // so call the callback just like it was shown (and dismissed)
                    notifyCallback(false);
                }
            }
        });

        if (callback != null) {
            // if we have a callback, set the text based on it
            setTitle(callback.title);
            // The callback's text is parsed as HTML. A null callback title hides the title and its
            // divider through setTitle.
            textView.setText(Html.fromHtml(callback.text));
        }

        // if a custom view was added, make sure it's reflected in the UI
        if (customView != null && bottomContainer != null) {
            bottomContainer.removeAllViews();
            bottomContainer.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // All three views share spotlightClickListener, which decides what to do from the clicked
        // view's id.
        bulbView.setOnClickListener(spotlightClickListener);
        closeView.setOnClickListener(spotlightClickListener);
        spotlight.setOnClickListener(spotlightClickListener);
        spotlight.setClickAnyWhereToDismiss(clickAnywhereToDismiss);

        spotlight.setSpotlightDialog(this);

        if (buttonText != null) {
            actionButton.setText(buttonText);
            actionButton.setVisibility(View.VISIBLE);

            actionButton.setOnClickListener(new ActionClickListener(this));
        }

        // cancel() rather than dismiss() makes a registered cancel listener fire before the dialog
        // closes.
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Logging only on ACTION_UP records one event per press, not one each for key down
                // and key up.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        AnalyticsTracker.trackEvent("internal_android_click", "SpotlightDialog", "BackKey", 0L);
                    }

                    // make sure to return false so the dialog is still dismissable
                    // as the keylistener will automatically dismiss the dialog
                    return false;
                }

                // Returning true consumes the Menu key so the dialog never acts on it.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }

                return false;
            }
        });

    }

    /**
     * The bulb and close buttons both cancel, so the cancel listener runs, and log under different
     * labels. A tap on the spotlight itself dismisses without cancelling.
     */
    private View.OnClickListener spotlightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.bulb:
                    AnalyticsTracker.trackEvent("internal_android_click", "SpotlightDialog", "BulbBtn", 0L);
                    cancel();
                    break;
                case R.id.close_x:
                    AnalyticsTracker.trackEvent("internal_android_click", "SpotlightDialog", "DoneBtn", 0L);
                    cancel();
                    break;
                case R.id.spotlight:
                    dismiss();
                default:
                    break;
            }

        }
    };

    /**
     * Forces the body text onto one line, up to 2000 px wide. The new params are
     * LinearLayout.LayoutParams, so this relies on the text view's parent being a LinearLayout.
     */
    public void configureSingleLine() {

        if (textView != null) {
            textView.setSingleLine();
            textView.setMaxLines(1);

            textView.setMaxWidth(2000);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            textView.setLayoutParams(params);
        }
    }

    /**
     * Finds the largest view group (by width + height) within the first levels below the given view.
     */
    private View findLargestView(View target, int depth) {

        // limit the recursion depth
        if (depth == 3) {
            return null;
        }

        if (target instanceof ViewGroup == false) {
            // final base of recursion
            return null;
        }

        ViewGroup group = (ViewGroup) target;
        int size = 0;
        int newSize = 0;
        int count = group.getChildCount();

        View child;
        // Starts as the group itself, so a group with no qualifying descendant returns itself.
        View largest = group;

        for (int i = 0; i < count; i++) {
            child = group.getChildAt(i);

            // When the group has several children, its ViewGroup children compete directly by
            // width plus height; for example 1080+1700=2780 beats 1080+150=1230. A single child,
            // or any non-group child, is searched one level deeper instead. A non-group child
            // yields null, which fails the instanceof check and is skipped.
            if (child instanceof ViewGroup && count > 1) {
                newSize = child.getWidth() + child.getHeight();
                if (newSize > size) {
                    size = newSize;
                    largest = child;
                }
            } else {
                child = this.findLargestView(child, depth + 1);
                if (child instanceof ViewGroup) {
                    newSize = child.getWidth() + child.getHeight();
                    if (newSize > size) {
                        size = newSize;
                        largest = child;
                    }
                }
            }

        }

        return largest;
    }

    /**
     * Re-finds each anchor's view by its anchorId. When one is found, it recomputes the anchor's
     * rect and drawable bounds. Each anchor is locked while these fields are replaced. It does
     * nothing once the dialog has stopped showing, and it does not re-run initTextLayout.
     */
    protected Runnable refreshAnchorsRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isShowing()) {
                return;
            }

            // tell the anchors to re-find their views because we're going to have to relayout them
            if (spotlight != null) {
                for (SpotlightView.SpotlightAnchor anchor : spotlight.anchors) {
                    // force anchors to refind their views if necessary
                    synchronized (anchor) {
                        SpotlightView.LOG.logDebug("refindAnchorView", null);
                        anchor.anchorView = anchor.findAnchorView(anchor.anchorId);
                        if (anchor.hasAnchorView()) {
                            anchor.updateAnchorRect();
                            anchor.updateDrawableBounds();
                        }
                    }
                }
            }

        }
    };

    // positions the text layout, either relative to the spotlight anchor or, in mode 3, by the style's position
    protected void initTextLayout() {
        // Re-read on every call, so changing phoneStyle or tabletStyle takes effect at the next
        // layout pass.
        DialogStyle currentStyle = DeviceUtils.isTablet() ? this.tabletStyle : this.phoneStyle;

        // mode 3 places the text by the style's position instead of the anchor
        if (currentStyle.getMode() == 3) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();

            int orientation = this.getContext().getResources().getConfiguration().orientation;

            DialogStyle style = DeviceUtils.isTablet() ? this.tabletStyle : this.phoneStyle;

            int position = style.getPortraitPosition();

            // This branch trusts the configuration's orientation. The anchor branch below also
            // forces landscape when the display is wider than tall.
            if (android.content.res.Configuration.ORIENTATION_LANDSCAPE == orientation) {
                position = style.getLandscapePosition();
            }

            // Every case stretches the panel to full height, so the gravity alone places the text.
            // The default case also adds CENTER_IN_PARENT; the numbered cases keep whatever rules
            // the params already have.
            switch (position) {
                case 1:
                    textLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    break;
                case 2:
                    textLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    break;
                case 3:
                    textLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    break;
                case 4:
                    textLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    break;
                default:
                    textLayout.setGravity(Gravity.CENTER);
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            textLayout.setLayoutParams(params);

            textLayout.setVisibility(View.VISIBLE);

            textLayout.requestLayout();

        } else {
            // Returns before textInitialized is set and before updateSideImages runs, so a later
            // addAnchor or setAnchor retries the whole placement.
            if (spotlightAnchor == null || spotlightAnchor.drawable == null) {
                LOG.logDebug("Cannot init text.  Spotlight anchor has null drawable.", null);
                return;
            }

            // set that the text is initialized
            textInitialized = true;

            /*
             * Now modify the position of the text layout based on the anchor
             */

            Drawable anchor = spotlightAnchor.drawable;
            Rect anchorRect = anchor.getBounds();

            // The display size in pixels is the frame the anchor's bounds are measured against.
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            final int deviceWidth = display.getWidth();
            final int deviceHeight = display.getHeight();

            int anchorCenterX = anchorRect.centerX();
            int anchorCenterY = anchorRect.centerY();

            // height of the activity's action bar
            int actionBarHeight = SpotlightView.getActionBarHeight(activity);

            int orientation = this.getContext().getResources().getConfiguration().orientation;

            // a display that is wider than tall is treated as landscape
            if (deviceWidth > deviceHeight) {
                orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            }

            LOG.logInfo("initTextLayout() orientation=" + orientation, null);

            final RelativeLayout.LayoutParams params;

            final int textVerticalPadding = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_padding);
            final int textAreaMinHeight = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_area_min_height)	;
            final int textTopBottomPadding = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_top_bottom_padding);
            // The least free space needed above or below the anchor before the text may go there.
            // For example, 16 px padding and a 120 px minimum give 16*2+120=152 px.
            final int desiredTextHeight = textTopBottomPadding * 2 + textAreaMinHeight;
            final int spotlightPadding = activity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_spotlight_padding);

            switch (currentStyle.getMode()) {
                case 1:
                    // In portrait, the text goes below an anchor in the upper half and above one
                    // in the lower half, separated by spotlightPadding. Example: on a 1080x1920
                    // display with anchor bottom 400 and padding 24, the panel is 1080 by
                    // 1920-400-24=1496 px with a top margin of 424.
                    if (android.content.res.Configuration.ORIENTATION_LANDSCAPE != orientation) {

                        if (isAnchorOnTop(spotlightAnchor)) {
                            // draw under the spotlight
                            params = new RelativeLayout.LayoutParams(deviceWidth, deviceHeight - anchorRect.bottom
                                    - spotlightPadding);

                            params.topMargin = anchorRect.bottom + spotlightPadding;
                            params.leftMargin = 0;

                            textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        } else {
                            // draw above the spotlight
                            params = new RelativeLayout.LayoutParams(deviceWidth, anchorRect.top - spotlightPadding);

                            params.topMargin = 0;
                            params.leftMargin = 0;

                            textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        }

                    } else {
                        // landscape -- place to the left or right of the anchor
                        textLayout.setGravity(Gravity.CENTER_VERTICAL);

                        int landscapePosition = currentStyle.getLandscapePosition();
                        // Tries vertical placement first when there is room after the action bar.
                        // Example: on a 1920x1080 display with a 112 px action bar and anchor
                        // bottom 300, 1080-(112+300)=668 ≥ 152, so the panel is 1920x780 at top
                        // margin 300. The break leaves the switch, skipping the shared
                        // setLayoutParams at the end of the case, because verticalParams is
                        // applied here instead.
                        if (landscapePosition == 3) {
                            // try to place the text above or below the anchor, if there's enough room
                            RelativeLayout.LayoutParams verticalParams = null;
                            int verticalGravity = Gravity.CENTER_VERTICAL;

                            if (isAnchorOnTop(spotlightAnchor)) {
                                if ((deviceHeight - (actionBarHeight + anchorRect.bottom)) >= desiredTextHeight) {
                                    verticalParams = new RelativeLayout.LayoutParams(deviceWidth, deviceHeight - anchorRect.bottom);

                                    verticalParams.topMargin = anchorRect.bottom;
                                    verticalParams.leftMargin = 0;

                                    verticalGravity = Gravity.TOP;
                                }
                            } else if ((anchorRect.top - actionBarHeight) >= desiredTextHeight) {
                                verticalParams = new RelativeLayout.LayoutParams(deviceWidth, anchorRect.top);

                                verticalParams.topMargin = 0;
                                verticalParams.leftMargin = 0;

                                verticalGravity = Gravity.BOTTOM;
                            }

                            if (verticalParams != null) {
                                textLayout.setGravity(verticalGravity | Gravity.RIGHT);
                                textLayout.setLayoutParams(verticalParams);
                                textLayout.requestLayout();
                                break;
                            }
                        }

                        // Falls back to the side opposite the anchor. Example: width 1920, anchor
                        // right 600 and padding 24 give a panel 1920-600-24=1296 px wide with a
                        // left margin of 624.
                        boolean onLeft = isAnchorOnLeft(spotlightAnchor);
                        if (onLeft) {
                            // draw right
                            int leftMargin = anchorRect.right + spotlightPadding;
                            params = new RelativeLayout.LayoutParams(deviceWidth - anchorRect.right - spotlightPadding, deviceHeight);

                            params.topMargin = 0;
                            params.leftMargin = leftMargin;

                            textLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        } else {
                            // draw left
                            int width = anchorRect.left - spotlightPadding;
                            params = new RelativeLayout.LayoutParams(width, deviceHeight);

                            params.topMargin = 0;
                            params.leftMargin = 0;

                            textLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        }

                    }

                    textLayout.setLayoutParams(params);
                    textLayout.requestLayout();
                    break;
                case 2:

                    // Unlike mode 1, mode 2 leaves no spotlightPadding, so the panel starts
                    // exactly at the anchor's edge.
                    if (android.content.res.Configuration.ORIENTATION_LANDSCAPE == orientation) {
                        textLayout.setGravity(Gravity.CENTER_VERTICAL);

                        int currentStyleMode = currentStyle.getPortraitPosition();
                        // Even in landscape, this reads the style's portrait code: codes 0 and 1
                        // rule out placing the text below the anchor.
                        if (currentStyleMode != 0 && currentStyleMode != 1 && deviceHeight - (actionBarHeight + anchorRect.bottom) >= desiredTextHeight) {

                            final int textHeight = deviceHeight - anchorRect.bottom;
                            // if there's enough room below the spotlight, move it there
                            params = new RelativeLayout.LayoutParams(deviceWidth, textHeight);

                            params.topMargin = anchorRect.bottom;
                            params.leftMargin = 0;

                            textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                            textLayout.setLayoutParams(params);
                            textLayout.requestLayout();
                            break;
                        }
                        // With the anchor on the left, the panel fills the space to its right, and
                        // its text is pushed to the far right edge.
                        if (isAnchorOnLeft(spotlightAnchor)) {
                            // draw right
                            final int textWidth = deviceWidth - anchorRect.right;

                            params = new RelativeLayout.LayoutParams(textWidth, deviceHeight);

                            params.topMargin = 0;
                            params.leftMargin = anchorRect.right;

                            textLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        } else {
                            // draw left
                            params = new RelativeLayout.LayoutParams(anchorRect.left, deviceHeight);

                            params.topMargin = 0;
                            params.leftMargin = 0;

                            textLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        }
                    } else {
                        // see if it's ok to draw under the anchor
                        int currentStyleMode = currentStyle.getPortraitPosition();
                        // In portrait, codes 0 and 2 rule out the below-anchor panel. Example:
                        // with height 1920, a 112 px action bar and anchor bottom 800,
                        // 1920-912=1008 ≥ 152, so the panel is 1920-800=1120 px tall starting at
                        // 800.
                        if (currentStyleMode != 0 && currentStyleMode != 2 && deviceHeight - (actionBarHeight + anchorRect.bottom) >= desiredTextHeight) {
                            final int textHeight = deviceHeight - anchorRect.bottom;
                            // if there's enough room below the spotlight, move it there
                            params = new RelativeLayout.LayoutParams(deviceWidth, textHeight);

                            params.topMargin = anchorRect.bottom;
                            params.leftMargin = 0;

                            textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        } else {
                            // Without enough room below, or when the code forbids it, the panel
                            // goes below an upper-half anchor and above a lower-half one.
                            if (isAnchorOnTop(spotlightAnchor)) {
                                // draw bottom
                                final int textHeight = deviceHeight - anchorRect.bottom;
                                params = new RelativeLayout.LayoutParams(deviceWidth, textHeight);

                                params.topMargin = anchorRect.bottom;
                                params.leftMargin = 0;

                                textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                            } else {
                                // draw top
                                final int textHeight = anchorRect.top;
                                params = new RelativeLayout.LayoutParams(deviceWidth, textHeight);

                                params.topMargin = 0;
                                params.leftMargin = 0;

                                textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                            }
                        }

                    }

                    textLayout.setLayoutParams(params);
                    textLayout.requestLayout();

                    break;
            }
        }
        // Reached after every mode 3 placement and every anchor placement that had a drawable, so
        // the image visibility follows the latest orientation.
        updateSideImages();
    }

    /**
     * Called from the constructor; a subclass can override it to inflate another layout with the
     * same view ids.
     */
    protected int getLayoutId() {
        return R.layout.help_dialog_new;
    }

    /**
     * Compares the anchor's center with half the height left after the action bar. Example: a 1920
     * px display with a 112 px action bar gives 1808, half of which is 904, so an anchor centered
     * at y=850 counts as on top. A null anchor counts as not on top. The anchor's drawable must be
     * non-null.
     */
    private boolean isAnchorOnTop(SpotlightView.SpotlightAnchor anchor) {
        if (anchor == null) {
            return false;
        }
        int availableHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight()
                - SpotlightView.getActionBarHeight(activity);
        Rect r = anchor.drawable.getBounds();

        return r.centerY() < (availableHeight >> 1);
    }

    /**
     * Example: on a 1080 px wide display, the midpoint is 1080>>1=540, so an anchor centered at
     * x=500 is on the left. A null anchor counts as not on the left.
     */
    private boolean isAnchorOnLeft(SpotlightView.SpotlightAnchor anchor) {
        if (anchor == null) {
            return false;
        }
        int deviceWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        Rect r = anchor.drawable.getBounds();
        return r.centerX() < (deviceWidth >> 1);

    }

    protected InterceptableRelativeLayout.SizeChangedListener sizeChangedListener;
    protected ImageView bulbView;

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);

        // Only a null title hides the title and its divider; an empty string keeps them visible.
        if (title == null) {
            titleView.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int resId) {
        CharSequence title = getContext().getString(resId);
        setTitle(title);
    }

    /** The title's text appearance, applied once the dialog's views are made. */
    public void setTitleStyle(int styleRes) {
        // A value of 0 is stored but applies nothing.
        titleStyle = styleRes;
        if (titleView != null && styleRes != 0) {
            titleView.setTextAppearance(styleRes);
        }
    }

    public void setBodyStyle(int styleRes) {
        // Follows the same rule as setTitleStyle: a value of 0 is stored but nothing is applied.
        bodyStyle = styleRes;
        if (textView != null && styleRes != 0) {
            textView.setTextAppearance(styleRes);
        }
    }

    /**
     * Resolves the string through the activity, then reveals the button and gives it a new
     * ActionClickListener on each call.
     */
    public void setButtonText(int id) {
        buttonText = activity.getString(id);
        if (actionButton != null) {
            actionButton.setText(buttonText);
            actionButton.setVisibility(View.VISIBLE);

            actionButton.setOnClickListener(new ActionClickListener(this));
        }
    }

    /**
     * Replaces any earlier custom view in the bottom container and keeps a reference to the new
     * one.
     */
    public void setCustomView(View view)
    {
        if (bottomContainer != null) {
            bottomContainer.removeAllViews();
            bottomContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        customView = view;
    }

    /**
     * Dialog.cancel() also dismisses, so one cancel reaches this listener twice: first onCancel,
     * then onDismiss.
     */
    public void setButtonListener(DialogButtonListener buttonListener) {
        this.buttonListener = buttonListener;
        setOnDismissListener(buttonListener);
        setOnCancelListener(buttonListener);
    }

    public void setClickAnywhereToDismiss(boolean clickAnywayToDismiss) {
        if (spotlight != null) {
            spotlight.setClickAnyWhereToDismiss(clickAnywayToDismiss);
        }
    }

    public void setDrawOutline(boolean drawOutline) {
        spotlight.setDrawOutline(drawOutline);
    }

    public void setTextGravity(int gravity) {

        if (textView != null) {
            textView.setGravity(gravity);
        }
    }

    public void setMessageGravity(int gravity) {

        if (messageContainer != null) {
            messageContainer.setGravity(gravity);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the normal Dialog back handling first. The extra tracking and cancel below apply
        // only to a standalone tutorial: one with no callback, while TutorialHelper reports no
        // tutorial in progress, and only if cancelOnBack is set.
        super.onBackPressed();

        // if this dialog isn't in a series of tutorials, then take it as a bulb press (since those are tutorial dialogs, but not part of
        // tutorial series
        if (cancelOnBack && callback == null && !TutorialHelper.INSTANCE.isInTutorial()) {
            AnalyticsTracker.trackEvent("internal_android_click", "SpotlightDialog", "BulbBtn", 0L);
            cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes the dialog window to fill the screen, so the spotlight and the display-based
        // measurements in initTextLayout cover the whole activity.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        window.setWindowAnimations(R.style.DialogNoAnimation);

        // With FLAG_DIM_BEHIND cleared, the window manager no longer darkens the activity.
        // FLAG_ALT_FOCUSABLE_IM keeps this focusable window from interacting with the input
        // method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // First placement pass. In modes 1 and 2 it returns early until an anchor with a drawable
        // exists.
        initTextLayout();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (spotlight != null) {
            spotlight.stopAnimation();
        }
    }

    /**
     * Orientation comes from the display's width and height: a 1920x1080 display counts as
     * landscape. Portrait shows only the middle image; landscape shows the side group with its
     * middle image. Both top images are always hidden.
     */
    private void updateSideImages() {

        if (sideImageDrawable == null) {
            if (null != sideImages) {
                sideImages.setVisibility(View.GONE);
            }

            if (null != topImage) {
                topImage.setVisibility(View.GONE);
            }

            if (null != middleImage) {
                middleImage.setVisibility(View.GONE);
            }

            return;
        }

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        int height = display.getHeight(); // deprecated

        // a display that is wider than tall is treated as landscape
        int orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
        if (width > height) {
            orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        }

        switch (orientation) {
            case android.content.res.Configuration.ORIENTATION_PORTRAIT:
                if (null != topImage) {
                    topImage.setVisibility(View.GONE);
                }

                if (null != middleImage) {
                    middleImage.setVisibility(sideImageDrawable == null ? View.GONE : View.VISIBLE);
                }

                if (null != sideImages) {
                    sideImages.setVisibility(View.GONE);
                }

                break;

            case android.content.res.Configuration.ORIENTATION_LANDSCAPE:

                if (null != topImage) {
                    topImage.setVisibility(View.GONE);
                }

                if (null != middleImage) {
                    middleImage.setVisibility(View.GONE);
                }

                if (null != sideImages) {
                    sideImages.setVisibility(View.VISIBLE);

                    if (null != sideTopImage) {
                        sideTopImage.setVisibility(View.GONE);
                    }

                    if (null != sideMiddleImage) {
                        sideMiddleImage.setVisibility(sideImageDrawable != null ? View.VISIBLE : View.GONE);
                    }

                }

                break;
            default:
                break;
        }

    }



    /**
     * Phone and tablet layouts share the same style object afterwards.
     */
    public void setDefaultStyle(DialogStyle style) {
        this.phoneStyle = style;
        this.tabletStyle = style;
    }

    /**
     * Puts the drawable to the left of the body text; the zeros leave the other sides empty.
     */
    public void setTextDrawable(@DrawableRes int resId) {
        if (textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    public void setText(int resId) {
        CharSequence string = getContext().getString(resId);
        textView.setText(string);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setShowSpotlight(boolean show) {
        // INVISIBLE rather than GONE keeps the spotlight's layout space.
        spotlight.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The report is posted, so it arrives after onStart returns.
        if (notifyOnStart) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    notifyCallback(false);
                }
            });
        }

        if (spotlight != null) {
            // Removing the runnable first keeps a repeated onStart from queuing two animation
            // starts. The animation then begins 9000 ms later.
            handler.removeCallbacks(startAnimationRunnable);

            handler.postDelayed(startAnimationRunnable, 9000L);
        }

        updateGlobalLayoutListener(true);
    }

    /**
     * Starts the spotlight's animation by setting its animating flag and start time, then
     * re-posting its animationRunnable on the spotlight's own handler. The removeCallbacks call
     * stops a second copy from being queued. It does nothing if the dialog is no longer showing.
     */
    protected Runnable startAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isShowing()) {
                return;
            }

            if (animateSpotlight) {
                SpotlightView.LOG.logDebug("startAnimation", null);
                spotlight.animating = true;
                spotlight.animationStartTime = System.currentTimeMillis();
                spotlight.handler.removeCallbacks(spotlight.animationRunnable);
                spotlight.handler.post(spotlight.animationRunnable);
            }
        }
    };


    @Override
    public void onStop() {
        super.onStop();

        // call the callback saying it was shown,
        // which will ensure that the behavior is uniform between
        // showing a spotlight and not showing a spotlight
        notifyCallback(true);
        updateGlobalLayoutListener(false);

        if (spotlight != null) {
            handler.removeCallbacks(startAnimationRunnable);

            spotlight.stopAnimation();
        }
    }

    /**
     * Attaches or detaches the global layout listener depending on whether the dialog is showing
     */
    private void updateGlobalLayoutListener(boolean isShowing) {
        // Failures while attaching or detaching are logged and never thrown to the caller.
        try {
            if (activity != null) {
                if (!isShowing) {
                    // we're being hidden, detach our listener
                    if (globalLayoutListener != null) {
                        View rootView = activity.getWindow().getDecorView().getRootView();
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                } else {

                    // we're being shown, attach our listener

                    View rootView = findLargestView(activity.getWindow().getDecorView().getRootView(), 0);

                    // Each attach creates a new listener and stores it for the later detach. Each
                    // global layout posts its work instead of doing it inline: it records the
                    // measured root size into lastWidth and lastHeight, then queues
                    // refreshAnchorsRunnable. A change in size is only logged.
                    globalLayoutListener = (new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            LOG.logDebug("onGlobalLayout() new", null);

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if (!isShowing()) {
                                            return;
                                        }

                                        int newWidth = rootView.getWidth();
                                        int newHeight = rootView.getHeight();

                                        LOG.logDebug("onGlobalLayout() actWidth/Height: " + lastWidth + "/" + lastHeight
                                                + " newW/newH: " + newWidth + "/" + newHeight, null);

                                        if (newWidth != lastWidth || newHeight != lastHeight) {
                                            LOG.logDebug("onGlobalLayout() size changed", null);
                                        }

                                        lastWidth = newWidth;
                                        lastHeight = newHeight;

                                        // trigger a relayout for the spotlight
                                        if (spotlight != null) {
                                            handler.post(refreshAnchorsRunnable);
                                        }
                                    } catch (Exception e) {
                                        LOG.logDebug("onGlobalLayout() - "
                                                + "Error updating spotlight dialog", e);
                                    }
                                }
                            });

                        }
                    });
                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                }

            }
        } catch (Exception e) {
            LOG.logError("Error updating global layout listener state to: " + isShowing, e);
        }
    }

    /**
     * The true path calls back immediately on the caller's thread. The false path posts to the
     * main handler and checks for a null callback when the post runs.
     */
    protected void notifyCallback(boolean showing) {
        if (showing) {
            if (callback != null) {
                callback.onDialogFinished(showing);
            }
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDialogFinished(false);
                    }
                }
            });
        }
    }

    /**
     * Both image views get the same drawable, and updateSideImages decides which one is visible. A
     * null drawable hides them all.
     */
    public void setSideImage(Drawable drawable) {
        this.sideImageDrawable = drawable;

        if (middleImage != null) {
            middleImage.setImageDrawable(this.sideImageDrawable);
        }

        if (sideMiddleImage != null) {
            sideMiddleImage.setImageDrawable(this.sideImageDrawable);
        }

        updateSideImages();
    }

    /**
     * Takes effect at the next initTextLayout call; the current layout is not redone.
     */
    public void setPhoneStyle(DialogStyle phoneStyle) {
        this.phoneStyle = phoneStyle;
    }

    public void setTabletStyle(DialogStyle tabletStyle) {
        this.tabletStyle = tabletStyle;
    }

    /**
     * Replaces the text anchor unconditionally and re-lays out the text. It does not add the
     * anchor to the spotlight or set spotlightAdded.
     */
    public void setAnchor(SpotlightView.SpotlightAnchor anchor) {
        this.spotlightAnchor = anchor;

        initTextLayout();
    }

    public void setTitleCheckmarkVisible(boolean visible) {
        if (titleCheckmark != null) {
            // title_checkmark is cast to ImageView when made visible, so the layout must declare
            // it as one.
            titleCheckmark.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible) {
                ImageView imageView = (ImageView) titleCheckmark;
                imageView.setImageResource(R.drawable.tutorial_check);
            }
        }
    }

    /**
     * Re-places the text and reveals the text panel and button bar. The 300 ms fade-in runs only
     * on the first call. The first call also seeds lastWidth and lastHeight from the largest
     * activity view, so the global layout listener has a size to compare against.
     */
    public void onSpotlightReady() {
        final boolean isFirstShow = !shown;
        shown = true;

        initTextLayout();


        textLayout.setVisibility(View.VISIBLE);

        buttonBar.setVisibility(View.VISIBLE);
        if (isFirstShow) {
            LOG.logDebug("firstShow -- starting animation", null);
            textLayout.setAlpha(0);

            textLayout.animate().alpha(1).setDuration(300);
        }

        if (lastWidth == 0) {
            try {
                View rootView = activity.getWindow().getDecorView().getRootView();

                rootView = findLargestView(rootView, 0);

                lastWidth = rootView.getWidth();
                lastHeight = rootView.getHeight();
            } catch (Exception e) {
                LOG.logError("spotlightReady() - Couldn't get root view height and width", e);
            }
        }
    }

    /**
     * All anchors are added to the spotlight, but only those added before the text is placed
     * become the text anchor. Setting spotlightAdded makes the check posted from the constructor
     * skip its early notifyCallback(false), as long as this runs before that check.
     */
    public void addAnchor(SpotlightView.SpotlightAnchor anchor) {
        // if we haven't initialized the text yet, then use this as the text anchor

        if (!textInitialized) {
            this.spotlightAnchor = anchor;
            initTextLayout();
        }

        anchor.spotlightView = spotlight;
        spotlight.anchors.add(anchor);
        spotlight.invalidateAnchors();
        spotlight.requestLayout();

        spotlightAdded = true;
    }
}
