/*
 * Builds the education card that explains the context feature, choosing background, title and body
 * text by whether the user is post-premium, by the account's China flag and by Japanese locale.
 * prepareForDisplay must run after the layout is inflated, because it looks up its child views; it
 * turns the trailing learn-more text into a link and gives the dismiss image a click handler. Both
 * handlers reach the listener only through the weak reference set by setInterface, so clicks do
 * nothing if no listener was set or it has been garbage collected.
 */
package com.evernote.context;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.AppLogger;

import com.evernote.util.LocaleUtil;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

import java.lang.ref.WeakReference;

public class ContextEducationCard extends FrameLayout {

  protected static final AppLogger LOG = new AppLogger("ContextEducationCard", null);

  public interface ContextEducationListener {
    public void onDismiss();
    public void onLearnMore();
  }

  public ContextEducationCard(Context context) {
    super(context);
  }

  public ContextEducationCard(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextEducationCard(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Held weakly so the card does not keep its listener alive; it stays null until setInterface is
   * called, and both click handlers check for that.
   */
  protected WeakReference<ContextEducationListener> mInterfaceReference;

  private ImageView mBackgroundImageView;
  private TextView mTitleTextView;
  private ImageView mIllustrationImageView;
  private TextView mBodyTextView;
  private ImageView mDismissImageView;

  /**
   * Child views are found again on every call, so it needs the inflated layout and can be called
   * again to refresh the card.
   */
  public void prepareForDisplay(Context context, boolean isPostPremiumUser) {

    mBackgroundImageView = (ImageView) findViewById(R.id.education_card_background_image_view);
    mTitleTextView = (TextView) findViewById(R.id.context_education_title_text_view);
    mIllustrationImageView = (ImageView) findViewById(R.id.context_education_image_view);
    mBodyTextView = (TextView) findViewById(R.id.context_education_text_view);
    mDismissImageView = (ImageView) findViewById(R.id.dismiss_image_view);

    // set up view based on user's subscription type
    if (isPostPremiumUser) {
      ViewUtil.setBackgroundCompat(mBackgroundImageView, getResources().getDrawable(R.drawable.education_dialog));
      mTitleTextView.setText(R.string.context_education_post_premium_title);
    } else {
      ViewUtil.setBackgroundCompat(mBackgroundImageView, getResources().getDrawable(R.drawable.context_description_dropper));
      mTitleTextView.setText(R.string.stay_informed_context);
    }
    SvgImageCache.setSvgImageToFitView(mIllustrationImageView, R.raw.context_illo, context);

    String learnMoreText = getResources().getString(R.string.learn_more_period);
    String bodyText;
    // Body text is chosen in order: China account first, then Japanese locale, then the default
    // string; the learn-more text is always appended after one space.
    boolean isYXBJUser = ViewUtil.getAccount(this, getContext()).getInfo().isChinaAccount();
    if (isPostPremiumUser) {
      if (isYXBJUser) {
        bodyText = getResources().getString(R.string.context_education_post_premium_yxbj) + " " + learnMoreText;
      } else if (LocaleUtil.isJapanese()) {
        bodyText = getResources().getString(R.string.context_education_post_premium_jp) + " " + learnMoreText;
      } else {
        bodyText = getResources().getString(R.string.context_education_post_premium) + " " + learnMoreText;
      }
    } else {
      if (isYXBJUser) {
        bodyText = getResources().getString(R.string.context_education_yxbj) + " " + learnMoreText;
      } else if (LocaleUtil.isJapanese()) {
        bodyText = getResources().getString(R.string.context_education_jp) + " " + learnMoreText;
      } else {
        bodyText = getResources().getString(R.string.context_education) + " " + learnMoreText;
      }
    }

    // make the "learn more" part of the text clickable
    SpannableString spannableString = new SpannableString(bodyText);
    // indexOf returns the first occurrence of the learn-more text, and the link span runs from
    // there to the end of the body.
    int textPosition = bodyText.indexOf(learnMoreText);
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        LOG.logDebug("prepareForDisplay/clickableSpan/onClick - called", null);
        // A click before setInterface finds no reference, and a cleared reference means the
        // listener was collected; both cases only log a warning.
        if (mInterfaceReference == null) {
          LOG.logWarn("prepareForDisplay/clickableSpan/onClick - mInterfaceReference is null", null);
          return;
        }
        ContextEducationListener listener = mInterfaceReference.get();
        if (listener == null) {
          LOG.logWarn("prepareForDisplay/clickableSpan/onClick - weak reference does not contain interface", null);
        } else {
          listener.onLearnMore();
        }
      }
    };
    spannableString.setSpan(clickableSpan, textPosition, bodyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    mBodyTextView.setText(spannableString);
    // LinkMovementMethod is what makes the TextView pass taps to the ClickableSpan; without it the
    // learn-more text would not respond.
    mBodyTextView.setMovementMethod(LinkMovementMethod.getInstance());

    mDismissImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        LOG.logDebug("prepareForDisplay/mDismissImageView/onClick - called", null);
        // Unlike the link, the dismiss click returns silently when no listener is set or it has
        // been collected.
        if (mInterfaceReference == null) {
          return;
        }

        ContextEducationListener listener = mInterfaceReference.get();
        if (listener != null) {
          listener.onDismiss();
        }
      }
    });
  }

  /**
   * Replaces any earlier listener; only a weak reference is kept, so the caller must keep the
   * listener reachable for clicks to arrive.
   */
  public void setInterface(ContextEducationListener listener) {
    mInterfaceReference = new WeakReference<ContextEducationListener>(listener);
  }
}
