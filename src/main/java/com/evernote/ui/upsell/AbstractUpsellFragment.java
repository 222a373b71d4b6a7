/*
 * Base fragment for an upsell screen: subclasses supply text, image resource ids and optional
 * download button details through hook methods. createUpsellView inflates the shared layout, fills
 * or hides each part from those hooks and counts the display for analytics. Images are decoded off
 * the main thread only after the first global layout, because their target size comes from the
 * measured width of the screenshot area. On phones with download enabled, a scroll listener keeps
 * the download button pinned, and onDestroyView recycles the bitmaps that the tasks set.
 */
package com.evernote.ui.upsell;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.util.BitmapSizeCalculator;
import com.evernote.util.DeviceUtils;
import com.obnevio.lightnote.R;

import java.lang.ref.WeakReference;

import logging.Logger;
import styling.DashedLineHelper;

public abstract class AbstractUpsellFragment extends EvernoteFragment {
    protected static final Logger LOG = Logger.getLogger(AbstractUpsellFragment.class);
    /**
     * Layout marker whose top and left give the download button's resting position; the scroll
     * listener reads both.
     */
    protected View buttonAnchor;
    private TextView descView;
    protected View downloadButton;
    private ImageView mainImage;
    private TextView titleView;
    /**
     * Guards loadImages so that the global layout listener, which stays registered, starts the
     * decode tasks only once per created view.
     */
    protected boolean layoutDone = false;
    // Keeps the download button pinned to the top once the content scrolls past its anchor.
    private StretchScrollView.OnScrollChangedListener scrollListener = new StretchScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // 0 is View.VISIBLE, so the first scroll event makes the button visible.
            if (AbstractUpsellFragment.this.downloadButton.getVisibility() != 0) {
                AbstractUpsellFragment.this.downloadButton.setVisibility(0);
            }
            int topline = AbstractUpsellFragment.this.buttonAnchor.getTop();
            int leftline = AbstractUpsellFragment.this.buttonAnchor.getLeft();
            // t is the scroll offset. Example: with the anchor top at 400, scrolling to t = 550
            // lays the button out at 550, so it stays at the visible top edge. Scrolling back to
            // 300 moves it to 400 once, and later scrolls above the anchor skip the relayout
            // because its top already equals 400.
            if (t >= topline) {
                AbstractUpsellFragment.this.downloadButton.layout(leftline, t, AbstractUpsellFragment.this.downloadButton.getWidth() + leftline, AbstractUpsellFragment.this.downloadButton.getHeight() + t);
            } else if (AbstractUpsellFragment.this.downloadButton.getTop() != topline) {
                AbstractUpsellFragment.this.downloadButton.layout(leftline, topline, AbstractUpsellFragment.this.downloadButton.getWidth() + leftline, AbstractUpsellFragment.this.downloadButton.getHeight() + topline);
            }
        }
    };
    private LinearLayout screenshotsArea = null;
    private TextView subtitleView = null;

    protected abstract String getDescription();

    protected abstract int getDownloadBackgroundRes();

    protected abstract int getMainImageId();

    protected abstract int[] getScreenshotIds();

    protected abstract String getTitle();

    /** The name this screen is tracked under. */
    public abstract String getGAName();

    /**
     * When false, or on a tablet, the download button and its anchor are hidden and the scroll
     * listener is not installed.
     */
    public boolean isDownloadEnabled() {
        return false;
    }

    /**
     * Read only on the download branch of createUpsellView. -1 is not a resource id, so a subclass
     * that enables download needs to override this and getAppImageRes.
     */
    public int getAppNameRes() {
        return -1;
    }

    public int getAppImageRes() {
        return -1;
    }

    protected String getMsgTitle() {
        return null;
    }

    protected String getMsgBody() {
        return null;
    }

    protected String getSubtitle() {
        return null;
    }

    /**
     * When false, the message container is hidden and getMsgTitle and getMsgBody are never called.
     */
    protected boolean hasMessageBox() {
        return false;
    }

    public void onDownloadClicked() {
    }

    /**
     * Detaches the drawable before recycling its bitmap, so the view never draws a recycled
     * bitmap. A drawable that is not a BitmapDrawable throws a ClassCastException, which is caught
     * and logged.
     */
    private void recycleImageView2(ImageView imageView) {
        try {
            if (imageView.getDrawable() != null) {
                Bitmap bit = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imageView.setImageDrawable(null);
                bit.recycle();
            }
        } catch (Exception ex) {
            LOG.error("recycleImageView() Couldn't destroy image", ex);
        }
    }

    private void setTextOrHide(TextView view, String settext) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(settext)) {
            // 8 is View.GONE, so a null or empty text takes no space in the layout.
            view.setVisibility(8);
            return;
        }
        view.setText(settext);
        view.setVisibility(0);
    }

    /**
     * Decodes one drawable resource to fit a target width and height in the background and places
     * the result in a weakly held ImageView. A margin of -1 means that margin is left unchanged.
     */
    class ImageAsyncTask extends AsyncTask<Integer, Void, Bitmap> {
        final int sideMargin;
        final WeakReference<View> targetView;
        final int topMargin;
        int targetWidth = -1;
        int targetHeight = -1;

        public ImageAsyncTask(int topMargin, int sideMargin, int targetWidth, int targetHeight, WeakReference<View> targetView) {
            this.topMargin = topMargin;
            this.sideMargin = sideMargin;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.targetView = targetView;
        }

        /**
         * Width becomes MATCH_PARENT and height WRAP_CONTENT. Margins are set only for
         * LinearLayout or RelativeLayout params; other param types keep theirs.
         */
        private void setImageMargins(ImageView imageView) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = -1;
            lp.height = -2;
            if (this.topMargin >= 0) {
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).topMargin = this.topMargin;
                } else if (lp instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) lp).topMargin = this.topMargin;
                }
            }
            // Portrait images get side margins.
            if (this.sideMargin >= 0 && imageView.getDrawable().getIntrinsicHeight() > imageView.getDrawable().getIntrinsicWidth()) {
                if (lp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
                    llp.leftMargin = this.sideMargin;
                    llp.rightMargin = this.sideMargin;
                } else if (lp instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
                    rlp.leftMargin = this.sideMargin;
                    rlp.rightMargin = this.sideMargin;
                }
            }
            imageView.setLayoutParams(lp);
        }

        @Override
        protected Bitmap doInBackground(Integer... imageid) {
            // Returns null when no id is given or the fragment has detached, and onPostExecute
            // treats null as nothing to show.
            if (imageid == null || imageid.length == 0 || !AbstractUpsellFragment.this.isAttachedToActivity()) {
                return null;
            }
            Resources r = Evernote.getEvernoteApplicationContext().getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
            // is enough to tell portrait from landscape.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(r, imageid[0].intValue(), options);
            // Portrait screenshots lose both side paddings from the target width, matching the
            // margins that setImageMargins adds. Example: a 1080 px target with a 24 px padding
            // becomes 1032 px. This task's targetWidth is changed in place.
            if (this.sideMargin >= 0 && options.outHeight > options.outWidth) {
                this.targetWidth -= r.getDimensionPixelSize(R.dimen.upsell_inline_img_portrait_padding) * 2;
            }
            return BitmapSizeCalculator.decodeScaled(r, imageid[0], this.targetWidth, this.targetHeight, true);
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            // Runs on the main thread. The result is dropped if the view was collected, the
            // activity is gone or the fragment has detached.
            Activity activity = AbstractUpsellFragment.this.mActivity;
            if (b != null && this.targetView.get() != null && activity != null && AbstractUpsellFragment.this.isAttachedToActivity()) {
                ImageView imageView = (ImageView) this.targetView.get();
                imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), b));
                setImageMargins(imageView);
            }
        }
    }

    public View createUpsellView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Counts one display per created view, before inflation.
        AnalyticsTracker.count("internal_android_show", getGAName(), "UpsellShown", 0L);
        StretchScrollView layout = (StretchScrollView) inflater.inflate(R.layout.upsell, container, false);
        this.buttonAnchor = layout.findViewById(R.id.button_anchor);
        this.titleView = (TextView) layout.findViewById(R.id.upsell_title);
        this.screenshotsArea = (LinearLayout) layout.findViewById(R.id.screenshots_area);
        this.subtitleView = (TextView) layout.findViewById(R.id.subtitle);
        this.descView = (TextView) layout.findViewById(R.id.app_desc);
        this.mainImage = (ImageView) layout.findViewById(R.id.main_image);
        this.downloadButton = layout.findViewById(R.id.download_button);
        if (hasMessageBox()) {
            TextView msgTitle = (TextView) layout.findViewById(R.id.msg_title);
            TextView msgBody = (TextView) layout.findViewById(R.id.msg_body);
            msgTitle.setText(getMsgTitle());
            msgBody.setText(getMsgBody());
        } else {
            // With no message box, the title's BELOW rule (verb 3) is cleared by anchor 0, and the
            // title aligns to the parent top (verb 10), taking the place of the message container.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.titleView.getLayoutParams();
            params.addRule(3, 0);
            params.addRule(10);
            layout.findViewById(R.id.msg_container).setVisibility(8);
        }
        DashedLineHelper.style(layout.findViewById(R.id.dashed_line));
        // Tablets never get the download button, even when a subclass enables it.
        if (isDownloadEnabled() && !DeviceUtils.isTablet(this.mActivity)) {
            this.downloadButton.setBackgroundResource(getDownloadBackgroundRes());
            layout.setOnScrollChangedListener(this.scrollListener);
            ImageView appImage = (ImageView) this.downloadButton.findViewById(R.id.app_image);
            TextView appName = (TextView) this.downloadButton.findViewById(R.id.app_name);
            appName.setText(getAppNameRes());
            appImage.setImageResource(getAppImageRes());
            this.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AbstractUpsellFragment.this.onDownloadClicked();
                }
            });
        } else {
            // Without the button, the subtitle is put directly below the main image (rule 3 is
            // BELOW), and requestLayout applies the changed params.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.subtitleView.getLayoutParams();
            params2.addRule(3, R.id.main_image);
            this.subtitleView.requestLayout();
            this.buttonAnchor.setVisibility(8);
            this.downloadButton.setVisibility(8);
        }
        setTextOrHide(this.titleView, getTitle());
        setTextOrHide(this.subtitleView, getSubtitle());
        setTextOrHide(this.descView, getDescription());
        // Reset so that a recreated view loads its images again after its own first layout.
        this.layoutDone = false;
        // Images are loaded after the first layout, once the screenshot area has been measured.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!AbstractUpsellFragment.this.layoutDone) {
                    AbstractUpsellFragment.this.loadImages();
                    AbstractUpsellFragment.this.layoutDone = true;
                }
            }
        };
        layout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return layout;
    }

    protected void loadImages() {
        // Top margin applied to each screenshot.
        int inlineSize = this.mActivity.getResources().getDimensionPixelSize(R.dimen.upsell_inline_img_vert_padding);
        int portraitPadding = this.mActivity.getResources().getDimensionPixelSize(R.dimen.upsell_inline_img_portrait_padding);
        // Main image: both margins are -1, so no margins are set and there is no portrait shrink.
        // The measured width of the screenshot area serves as both target width and height, which
        // is why loading waits for layout.
        ImageAsyncTask imageAsyncTask = new ImageAsyncTask(-1, -1, this.screenshotsArea.getMeasuredWidth(), this.screenshotsArea.getMeasuredWidth(), new WeakReference<>(this.mainImage));
        imageAsyncTask.execute(Integer.valueOf(getMainImageId()));
        // Each screenshot gets its own ImageView, added to the area before decoding, so the views
        // appear in id order whatever order the tasks finish in.
        for (int id : getScreenshotIds()) {
            ImageView imageView = new ImageView(this.mActivity);
            imageView.setAdjustViewBounds(true);
            this.screenshotsArea.addView(imageView);
            ImageAsyncTask imageAsyncTask2 = new ImageAsyncTask(inlineSize, portraitPadding, this.screenshotsArea.getMeasuredWidth(), this.screenshotsArea.getMeasuredWidth(), new WeakReference<>(imageView));
            imageAsyncTask2.execute(Integer.valueOf(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = createUpsellView(inflater, container, savedInstanceState);
        return layout;
    }

    @Override
    public void onDestroyView() {
        recycleImageView2(this.mainImage);
        // Each child is cast to ImageView and its bitmap recycled, which covers the screenshot
        // views added in loadImages.
        int childcount = this.screenshotsArea.getChildCount();
        for (int j = 0; j < childcount; j++) {
            recycleImageView2((ImageView) this.screenshotsArea.getChildAt(j));
        }
        // Bitmaps are released before the superclass tears down the view.
        super.onDestroyView();
    }
}
