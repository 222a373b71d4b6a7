/*
 * The builder gathers the settings, and build() at once makes the text bubble, the optional arrow
 * and a PopupWindow that holds them. show() posts a deferred call on the anchor; runDeferred then
 * places the popup beside the anchor by gravity, unless the hint was dismissed or the anchor has
 * left its window. Closing the popup sets the dismissed flag and calls the builder's listener.
 */
package com.obnevio.lightnote.widget.beginnerguidance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.http.callback.DeferredCall;

/**
 * A beginner's hint: a bubble of text beside the view it explains, with an arrow pointing at it,
 * dismissed by a touch or the enter key, after which its listener is told.
 */
public class GuidanceHelper {

    /** Told when a hint is dismissed, so the next step can show. */
    public interface GuideViewListener {
        void onGuideDismissed(GuidanceHelper guide);
    }

    /** Dismisses the hint when the touch lands on it or outside it, as the builder asked. */
    public static final class OverlayClickHandler {
        public final GuidanceHelper guidanceHelper;

        OverlayClickHandler(GuidanceHelper guidanceHelper) {
            this.guidanceHelper = guidanceHelper;
        }
    }

    private final GuideViewBuilder builder;
    private final PopupWindow popup;
    /**
     * Set when the popup closes or when dismiss() runs before showing; runDeferred checks it so
     * that a hint dismissed before its turn never appears.
     */
    private boolean dismissed;

    private GuidanceHelper(GuideViewBuilder builder) {
        this.builder = builder;
        Context context = builder.context;
        TextView text = new TextView(context);
        text.setText(builder.textRes);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xFF2DBE60);
        // Half the arrow height on every side, so a 20 px arrow gives 10 px padding; with no arrow
        // height set the padding is 0.
        int padding = builder.arrowHeight / 2;
        text.setPadding(padding, padding, padding, padding);
        // 0 means no dimension resource was given, so no maximum width is applied.
        if (builder.maxWidthRes != 0) {
            text.setMaxWidth(context.getResources().getDimensionPixelSize(builder.maxWidthRes));
        }
        // The arrow sits on the side facing the anchor: a hint to the end of it points back at it.
        int direction = builder.gravity == Gravity.END ? 0 : builder.gravity == Gravity.TOP ? 3 : 1;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(builder.gravity == Gravity.END ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        if (builder.showArrow) {
            ImageView arrow = new ImageView(context);
            arrow.setImageDrawable(new TrianglePointerDrawable(0xFF2DBE60, direction));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(builder.arrowWidth, builder.arrowHeight);
            // direction is 3 only for TOP: the hint sits above the anchor, so the arrow goes after
            // the text, next to the anchor; otherwise the arrow comes first.
            if (direction == 3) {
                content.addView(text);
                content.addView(arrow, params);
            } else {
                content.addView(arrow, params);
                content.addView(text);
            }
        } else {
            content.addView(text);
        }
        OverlayClickHandler handler = new OverlayClickHandler(this);
        if (builder.dismissOnInsideTouch) {
            content.setOnTouchListener(new TouchDismissListener(handler));
        }
        content.setFocusableInTouchMode(true);
        content.setOnKeyListener(new EnterKeyListener(this));
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set so that outside touches can close the popup; being transparent, it
        // adds nothing visible.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        // With outside dismissal off, the hint also takes no focus away from the screen beneath
        // it.
        popup.setFocusable(builder.dismissOnOutsideTouch);
        popup.setOnDismissListener(() -> {
            dismissed = true;
            if (builder.listener != null) {
                builder.listener.onGuideDismissed(this);
            }
        });
    }

    /** Shows the hint once the anchor has been laid out. */
    public void show() {
        // Posting waits until the anchor's queue runs, after its pending layout, so that its size
        // is known. With no anchor the hint never shows.
        if (builder.anchorView != null) {
            builder.anchorView.post(new DeferredCall(this, 1));
        }
    }

    /** Shows a hint whose showing was deferred, unless it was dismissed meanwhile. */
    public static void runDeferred(GuidanceHelper helper) {
        View anchor = helper.builder.anchorView;
        // Showing a popup against a view with no window token would throw, so a detached anchor
        // shows nothing.
        if (helper.dismissed || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        if (helper.builder.gravity == Gravity.END) {
            // Shifting right by the anchor's width and up by its height puts the hint's top left
            // at the anchor's top right: a 100x40 anchor gives offsets (100, -40).
            helper.popup.showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
        } else if (helper.builder.gravity == Gravity.TOP) {
            View content = helper.popup.getContentView();
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // The content is unmeasured before showing, so it is measured without limits to learn
            // its height. Moving up by the anchor height plus that height puts the hint's bottom
            // at the anchor's top: 40 + 60 gives -100.
            content.measure(unspecified, unspecified);
            helper.popup.showAsDropDown(anchor, 0, -anchor.getHeight() - content.getMeasuredHeight());
        } else {
            helper.popup.showAsDropDown(anchor);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        // If the popup was never shown, only the flag is set and the listener is not told, since
        // the popup's dismiss listener never runs.
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            dismissed = true;
        }
    }

    /** Sets up a hint: its anchor, side, arrow, width, text and how it is dismissed. */
    public static class GuideViewBuilder {
        final Context context;
        View anchorView;
        /**
         * Only END and TOP change the placement; every other value places the hint as BOTTOM does.
         */
        int gravity = Gravity.BOTTOM;
        boolean showArrow;
        int arrowWidth;
        int arrowHeight;
        int maxWidthRes;
        int textRes;
        boolean dismissOnOutsideTouch;
        boolean dismissOnInsideTouch;
        GuideViewListener listener;

        public GuideViewBuilder(Context context) {
            this.context = context;
        }

        public GuideViewBuilder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public GuideViewBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public GuideViewBuilder setShowArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        public GuideViewBuilder setArrowWidth(int arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public GuideViewBuilder setArrowHeight(int arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public GuideViewBuilder setMaxWidth(int maxWidthRes) {
            this.maxWidthRes = maxWidthRes;
            return this;
        }

        public GuideViewBuilder setText(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public GuideViewBuilder setDismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public GuideViewBuilder setDismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public GuideViewBuilder setOnDismissListener(GuideViewListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The constructor reads the view settings now, but anchor, gravity and listener are read
         * again when showing and dismissing, so later changes to those on the builder still take
         * effect.
         */
        public GuidanceHelper build() {
            return new GuidanceHelper(this);
        }
    }
}
