/*
 * Manages a banner inside a container that tells the user the note has changed and offers
 * refresh-now and refresh-later buttons. The constructor builds the banner view once and adds it
 * to the container. showBanner reveals it with a slide-in, and either button runs its optional
 * action and then slides the banner out. The note-updated text's visibility serves as the "shown"
 * flag, and hideBanner resets it so the next showBanner works again.
 */
package com.evernote.ui.note;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import animations.AnimationEndListener;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

public class NoteUpdateBanner {

    /**
     * Optional actions for the two buttons; when one is null, its button only hides the banner.
     */
    protected Runnable refreshNowAction;
    protected Runnable refreshLaterAction;

    private final ViewGroup container;
    private final TextView editingUserText;
    private final TextView noteUpdatedText;
    private final View refreshNowButton;
    private final View refreshLaterButton;

    public NoteUpdateBanner(ViewGroup container) {
        this.container = container;

        final EvernoteBanner banner = new EvernoteBanner(container.getContext());
        // Only the editor section of the banner view is used; the upper and lower sections stay
        // hidden.
        banner.setUpperBannerVisibility(View.GONE);
        banner.setLowerBannerVisibility(View.GONE);
        banner.setEditorBannerVisibility(View.VISIBLE);

        editingUserText = (TextView) banner.findViewById(R.id.editing_user);
        noteUpdatedText = (TextView) banner.findViewById(R.id.note_updated);

        refreshNowButton = banner.findViewById(R.id.refresh_now);
        refreshNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshNowAction != null) {
                    refreshNowAction.run();
                }
                animateHide();
            }
        });

        refreshLaterButton = banner.findViewById(R.id.refresh_later);
        refreshLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshLaterAction != null) {
                    refreshLaterAction.run();
                }
                animateHide();
            }
        });

        // The banner spans the container's width and takes only the height it needs.
        container.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showBanner(CharSequence msg) {
        Animation inbottom = AnimationUtils.loadAnimation(container.getContext(), R.anim.slide_in_bottom);

        // The container is made visible before the check below. A second call while the message is
        // showing keeps the first message and does not replay the animation.
        ViewUtil.showView(container, null);

        //return if the banner is already displayed
        if (noteUpdatedText.getVisibility() == View.VISIBLE) {
            return;
        }

        editingUserText.setVisibility(View.GONE);

        noteUpdatedText.setText(msg);
        noteUpdatedText.setVisibility(View.VISIBLE);

        refreshNowButton.setVisibility(View.VISIBLE);
        refreshLaterButton.setVisibility(View.VISIBLE);

        container.startAnimation(inbottom);
    }

    public void animateHide() {
        // If the container is already hidden, no slide-out animation is started.
        if (container.getVisibility() == View.GONE) {
            return;
        }

        final Animation out = AnimationUtils.loadAnimation(container.getContext(), R.anim.slide_out_bottom);

        out.setAnimationListener(new AnimationEndListener() {
            @Override public void onAnimationEnd(Animation animation) {
                // The views are reset only after the slide-out ends, so the banner stays drawn
                // during the animation.
                hideBanner();
            }
        });

        container.startAnimation(out);
    }

    public void hideBanner() {
        // Hides everything at once without animation, and clears the visibility that showBanner
        // checks.
        container.setVisibility(View.GONE);
        editingUserText.setVisibility(View.GONE);
        noteUpdatedText.setVisibility(View.GONE);
        refreshNowButton.setVisibility(View.GONE);
        refreshLaterButton.setVisibility(View.GONE);
    }

}
