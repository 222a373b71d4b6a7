package com.evernote.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

/**
 * A banner over a screen's content: an upper part with an image, a title, a description and a
 * close icon; a lower part with a main and a secondary action; and the editor's part that tells
 * the note was changed elsewhere. Each part is shown or hidden on its own.
 */
public class EvernoteBanner extends LinearLayout {

    /** Told which of the banner's views was tapped. */
    public interface BannerClickListener {
        void onBannerClick(View view);
    }

    /** Told once when the banner goes away through its own action. */
    public interface OnDismissListener {
        void onDismiss();
    }

    private final View upperBanner;
    private final View lowerBanner;
    private final View editorBanner;
    private final ImageView image;
    private final ImageView closeIcon;
    private final TextView title;
    private final TextView description;
    private final TextView lowerAction;
    private final TextView lowerSecondaryAction;
    private final View lowerDismiss;

    public EvernoteBanner(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.evernote_banner, this, true);
        upperBanner = findViewById(R.id.upper_banner);
        lowerBanner = findViewById(R.id.lower_banner);
        editorBanner = findViewById(R.id.editor_banner);
        image = findViewById(R.id.image);
        closeIcon = findViewById(R.id.dismiss);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        lowerAction = findViewById(R.id.lower_positive_text_button);
        lowerSecondaryAction = findViewById(R.id.lower_secondary_text_button);
        lowerDismiss = findViewById(R.id.dismiss_lower);
        setDefaults();
    }

    /** Upper and lower parts shown, the editor's part hidden, the close icon set. */
    public void setDefaults() {
        showUpperBanner();
        showLowerBanner();
        editorBanner.setVisibility(GONE);
        setCloseIcon(0, R.drawable.ic_banner_close);
    }

    /** Leaves the image out, for a banner of a line or two. */
    public void setCompact() {
        image.setVisibility(GONE);
    }

    public void showUpperBanner() {
        upperBanner.setVisibility(VISIBLE);
    }

    public void showLowerBanner() {
        lowerBanner.setVisibility(VISIBLE);
    }

    public void setUpperBannerVisibility(int visibility) {
        upperBanner.setVisibility(visibility);
    }

    public void setLowerBannerVisibility(int visibility) {
        lowerBanner.setVisibility(visibility);
    }

    public void setEditorBannerVisibility(int visibility) {
        editorBanner.setVisibility(visibility);
    }

    public void setLowerBannerSecondaryTextVisibility(int visibility) {
        lowerSecondaryAction.setVisibility(visibility);
    }

    /** The close icon of the upper part; a tint of 0 keeps the drawable's own colours. */
    public void setCloseIcon(int tint, int drawableRes) {
        closeIcon.setImageResource(drawableRes);
        if (tint != 0) {
            closeIcon.setColorFilter(tint);
        }
    }

    public void setIcon(int tint, int drawableRes) {
        setCloseIcon(tint, drawableRes);
    }

    public void setImage(int drawableRes) {
        image.setImageResource(drawableRes);
        image.setVisibility(VISIBLE);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setDescription(CharSequence text) {
        description.setText(text);
    }

    /** The close icons and both actions tell this listener; null makes them do nothing. */
    public void setBannerClickListener(@Nullable final BannerClickListener listener) {
        OnClickListener click = listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerClick(v);
            }
        };
        closeIcon.setOnClickListener(click);
        lowerDismiss.setOnClickListener(click);
        lowerAction.setOnClickListener(click);
        lowerSecondaryAction.setOnClickListener(click);
    }

    public void setLowerBannerAction(CharSequence text, @Nullable BannerClickListener listener) {
        lowerAction.setText(text);
        lowerAction.setOnClickListener(listener == null ? null : v -> listener.onBannerClick(v));
    }

    /** The secondary action in the given text style, with the lower close icon shown or not. */
    public void setLowerBannerSecondaryAction(CharSequence text, @Nullable BannerClickListener listener, int style, boolean showDismiss) {
        lowerSecondaryAction.setText(text);
        TextViewCompat.setTextAppearance(lowerSecondaryAction, style);
        lowerSecondaryAction.setOnClickListener(listener == null ? null : v -> listener.onBannerClick(v));
        lowerDismiss.setVisibility(showDismiss ? VISIBLE : GONE);
    }

    /** The quota banner added to the container's other content, with its image unless compact. */
    public static EvernoteBanner show(Activity activity, EvernoteFragment fragment, ViewGroup container, boolean compact) {
        EvernoteBanner banner = quotaBanner(activity, fragment, container, compact);
        ViewUtil.attachBanner(container, banner);
        return banner;
    }

    /** As show, laid over the container's other content. */
    public static EvernoteBanner showOverlay(Activity activity, EvernoteFragment fragment, ViewGroup container, boolean compact) {
        EvernoteBanner banner = show(activity, fragment, container, compact);
        banner.bringToFront();
        return banner;
    }

    /** A file is larger than the account may upload: offers the upgrade. */
    public static void showSizeLimitBanner(Activity activity, EvernoteFragment fragment, ViewGroup container, @Nullable OnDismissListener listener) {
        ViewUtil.showInContainer(container, upgradeBanner(activity, fragment, container,
                R.string.banner_file_size_limit_title, R.string.banner_file_size_limit_description, listener));
    }

    /** The account's monthly upload is used up: offers the upgrade. */
    public static void showQuotaBanner(Activity activity, EvernoteFragment fragment, ViewGroup container, @Nullable OnDismissListener listener) {
        ViewUtil.showInContainer(container, upgradeBanner(activity, fragment, container,
                R.string.banner_quota_reached_title, R.string.banner_quota_reached_description, listener));
    }

    /** As showQuotaBanner, compact when asked, with no one to tell. */
    public static void showQuotaReachedBanner(Activity activity, EvernoteFragment fragment, ViewGroup container, boolean compact) {
        ViewUtil.showInContainer(container, quotaBanner(activity, fragment, container, compact));
    }

    private static EvernoteBanner quotaBanner(Activity activity, EvernoteFragment fragment, ViewGroup container, boolean compact) {
        EvernoteBanner banner = upgradeBanner(activity, fragment, container,
                R.string.banner_quota_reached_title, R.string.banner_quota_reached_description, null);
        if (compact) {
            banner.setCompact();
        }
        return banner;
    }

    /**
     * A banner whose action opens the tier carousel and whose close icons remove it; either way
     * the container is emptied and the listener told.
     */
    private static EvernoteBanner upgradeBanner(final Activity activity, final EvernoteFragment fragment, final ViewGroup container,
                                                int titleRes, int descriptionRes, @Nullable final OnDismissListener listener) {
        final EvernoteBanner banner = new EvernoteBanner(activity);
        banner.setTitle(activity.getString(titleRes));
        banner.setDescription(activity.getString(descriptionRes));
        banner.setLowerBannerSecondaryAction(activity.getString(R.string.banner_not_now_text), null,
                R.style.banner_grey_action_text, false);
        BannerClickListener click = new BannerClickListener() {
            @Override
            public void onBannerClick(View view) {
                if (view.getId() == R.id.lower_positive_text_button && fragment.isAttachedToActivity()) {
                    activity.startActivity(TierCarouselActivity.createIntent(fragment.getAccount(), activity, true, null, "banner"));
                }
                container.removeView(banner);
                if (container.getChildCount() == 0) {
                    container.setVisibility(GONE);
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
        banner.setBannerClickListener(click);
        banner.setLowerBannerAction(activity.getString(R.string.upgrade), click);
        return banner;
    }
}
